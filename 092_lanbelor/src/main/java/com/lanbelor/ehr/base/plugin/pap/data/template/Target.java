/*
 * Groups the four element lists a target matches on. Each list starts empty and is changed through
 * the getters, which return the live lists.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The target of a policy set, policy or rule: the subjects, resources, actions and environments
 * it applies to.
 */
public class Target implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Subject> subjectList = new ArrayList<Subject>();
	private ArrayList<Resource> resourceList = new ArrayList<Resource>();
	private ArrayList<Action> actionList = new ArrayList<Action>();
	private ArrayList<Environment> environmentList = new ArrayList<Environment>();

	public Target() {
	}

	/**
	 * Copies each element with its own type's copy constructor, so attribute lists are not shared;
	 * element order is kept and an empty list stays empty. Example: a target with two subjects and
	 * one action gives a copy with two new Subject objects and one new Action.
	 */
	public Target(Target other) {
		for (Subject s : other.subjectList)
			subjectList.add(new Subject(s));
		for (Resource r : other.resourceList)
			resourceList.add(new Resource(r));
		for (Action a : other.actionList)
			actionList.add(new Action(a));
		for (Environment e : other.environmentList)
			environmentList.add(new Environment(e));
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public List<Resource> getResourceList() {
		return resourceList;
	}

	public List<Action> getActionList() {
		return actionList;
	}

	public List<Environment> getEnvironmentList() {
		return environmentList;
	}
}
