package com.lanbelor.gwt.material.user;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Provides the version information of the server (version, build number, build date, product, as
 * the version service returns them): the answer to a {@link VersionInfoRequestEvent}. The
 * information is null while it is not known.
 */
public class VersionInfoProvideEvent extends GwtEvent<VersionInfoProvideEventHandler> {

	public static final GwtEvent.Type<VersionInfoProvideEventHandler> TYPE = new GwtEvent.Type<VersionInfoProvideEventHandler>();

	private final String[] versionInfo;

	public VersionInfoProvideEvent(String[] versionInfo) {
		this.versionInfo = versionInfo;
	}

	public String[] getVersionInfo() {
		return versionInfo;
	}

	@Override
	public GwtEvent.Type<VersionInfoProvideEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(VersionInfoProvideEventHandler handler) {
		handler.onVersionInfoProvide(this);
	}
}
