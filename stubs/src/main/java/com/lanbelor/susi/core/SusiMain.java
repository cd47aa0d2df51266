/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the services of a susi configuration: reads the code system (the file named by the first
 * argument, else the classpath resource cs/&lt;name&gt;.xml), then starts each service of the class
 * to start: its handlers are loaded (classLoaded) and its listener opened on the configured port. The
 * configuration's other top-level services (e.g. a DTO data source) are started before them.
 * <p>
 * From the command line: {@code SusiMain <code system name or file> [<class model class> ...]}
 * loads the class model classes (their static registrations), then starts every service of the
 * configuration. With the system property SUSI_CS (e.g. -DSUSI_CS=EhrBase) the host runs the EHR
 * application of that configuration first.
 */
public class SusiMain<T extends SusiBaseService> {

	private final String[] args;
	private final Class<T> classToStart;
	private final String csName;
	private final STL stl = new STLSysOut(new STLShouldLog(STLLevel.INFO));
	private final List<T> services = new ArrayList<T>();
	private final List<SusiBaseServiceImpl> others = new ArrayList<SusiBaseServiceImpl>();

	public SusiMain(String[] args, Class<T> classToStart, String csName) {
		this.args = args;
		this.classToStart = classToStart;
		this.csName = csName;
	}

	public void start() throws Exception {
		COBClassModelSusi.init();
		// the host's EHR base: with the system property SUSI_CS it runs the EHR application on that configuration (as the
		// web application's EhrApplContextListener does, applicationName its name), whose sessions its HTTP services' are
		String ehrCs = System.getProperty("SUSI_CS");
		if (ehrCs != null && !com.lanbelor.ehr.base.session.EhrApplication.isInstanceNotNull())
			com.lanbelor.ehr.base.session.EhrApplication.getInstance(System.getProperty("applicationName", "SpiritHealthPortal"), null, null, ehrCs);
		SpiritCodeSystem cs = (args != null && args.length > 0) ? CSAccess.deploy(csName, new File(args[0]), stl) : new SUSICfgAccess(csName).cs();
		collect(cs);
		if (services.isEmpty()) throw new IllegalStateException("no " + classToStart.getSimpleName() + " in code system " + csName);
		// the configuration's other services (e.g. a DTO data source the started services use) start first
		for (COB c : cs.getChilds()) {
			if (c instanceof SusiBaseServiceImpl && !classToStart.isInstance(c)) {
				((SusiBaseServiceImpl) c).startService(stl);
				others.add((SusiBaseServiceImpl) c);
			}
		}
		for (T service : services) ((SusiBaseServiceImpl) service).startService(stl);
		Runtime.getRuntime().addShutdownHook(new Thread(this::stop));
	}

	public void stop() {
		for (T service : services) {
			try {
				((SusiBaseServiceImpl) service).stopService(stl);
			} catch (Exception e) {
				stl.error("unable to stop " + service.buildCfgHierarchyInfo(), e);
			}
		}
		for (SusiBaseServiceImpl other : others) {
			try {
				other.stopService(stl);
			} catch (Exception e) {
				stl.error("unable to stop " + other.buildCfgHierarchyInfo(), e);
			}
		}
	}

	/**
	 * The started services.
	 */
	public List<T> services() {
		return services;
	}

	private void collect(COB cob) {
		for (COB c : cob.getChilds()) {
			if (classToStart.isInstance(c) && c instanceof SusiBaseServiceImpl) services.add(classToStart.cast(c));
			else collect(c);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: SusiMain <code system name or file> [<class model class> ...]");
			System.exit(2);
		}
		for (int i = 1; i < args.length; i++) Class.forName(args[i]);
		File file = new File(args[0]);
		String name = file.isFile() ? file.getName().replaceFirst("\\.xml$", "") : args[0];
		new SusiMain<SusiBaseService>(file.isFile() ? new String[] {args[0]} : new String[0], SusiBaseService.class, name).start();
		// runs until the process ends (Ctrl-C), also when only daemons run (their timer threads do not keep the JVM alive)
		Thread.currentThread().join();
	}
}
