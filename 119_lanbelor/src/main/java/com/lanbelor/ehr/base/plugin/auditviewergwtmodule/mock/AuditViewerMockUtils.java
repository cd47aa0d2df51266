package com.lanbelor.ehr.base.plugin.auditviewergwtmodule.mock;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shared pieces of the mock responses: fields marked with {@link Exclude} are left out of the JSON by a
 * Gson built with {@link AnnotationExclusionStrategy}.
 */
public class AuditViewerMockUtils {

	/**
	 * Marks a field that the mock JSON leaves out.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Exclude {
	}

	/**
	 * Skips every field marked with {@link Exclude}.
	 */
	public static class AnnotationExclusionStrategy implements ExclusionStrategy {

		@Override
		public boolean shouldSkipField(final FieldAttributes f) {
			return f.getAnnotation(Exclude.class) != null;
		}

		@Override
		public boolean shouldSkipClass(final Class<?> clazz) {
			return false;
		}
	}
}
