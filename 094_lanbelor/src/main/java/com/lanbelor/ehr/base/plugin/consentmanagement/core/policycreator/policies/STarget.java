/*
 * Holds four lists of SAttrGroup objects, one each for subjects, resources, actions and
 * environments, and renders them as a multi-line text block. The no-argument constructor starts
 * with four empty lists. The four-argument constructor and the setters store the given list
 * references as they are, so any list may be null and is shared with the caller. The add methods
 * create a missing list on first use, and toString treats a null list like an empty one, so
 * neither path throws on a null list.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;
import java.util.ArrayList;

public class STarget implements Serializable {

	private static final long serialVersionUID = 212533533170851582L;
	
	private ArrayList<SAttrGroup> objSubjectList;
	private ArrayList<SAttrGroup> objResourceList;
	private ArrayList<SAttrGroup> objActionList;
	private ArrayList<SAttrGroup> objEnvironmentList;
	
	public STarget() { 
		this.objSubjectList   	  = new ArrayList<SAttrGroup>();
		this.objResourceList    = new ArrayList<SAttrGroup>();
		this.objActionList      = new ArrayList<SAttrGroup>();
		this.objEnvironmentList   = new ArrayList<SAttrGroup>(); 
	}
	
	/**
	 * Keeps the passed references rather than copies, so later changes made through the caller's
	 * lists show up here. A null argument stays null until the matching add method replaces it.
	 */
	public STarget(ArrayList<SAttrGroup> objSubjectList, ArrayList<SAttrGroup> objResourceList, ArrayList<SAttrGroup> objActionList, ArrayList<SAttrGroup> objEnvironmentList) {
		this.objSubjectList   	  = objSubjectList;
		this.objResourceList    = objResourceList;
		this.objActionList      = objActionList;
		this.objEnvironmentList   = objEnvironmentList; 
	}
	
	/**
	 * Returns the live list, or null after a null was set, so changes the caller makes to it alter
	 * this target; the other getters behave the same way.
	 */
	public ArrayList<SAttrGroup> getSubjectList() {
		return objSubjectList;
	}
	
	public void setSubjectList(ArrayList<SAttrGroup> objSubjectList) {
		this.objSubjectList = objSubjectList;
	}
	
	public void addSubject(SAttrGroup objSubject) {
		if(objSubjectList==null) objSubjectList = new ArrayList<SAttrGroup>();
		objSubjectList.add(objSubject);
	}
	
	public ArrayList<SAttrGroup> getResourceList() {
		return objResourceList;
	}
	
	public void setResourceList(ArrayList<SAttrGroup> objResourceList) {
		this.objResourceList = objResourceList;
	}
	
	public void addResource(SAttrGroup objResource) {
		if(objResourceList==null) objResourceList = new ArrayList<SAttrGroup>();
		objResourceList.add(objResource);
	}
	
	public ArrayList<SAttrGroup> getActionList() {
		return objActionList;
	}
	
	public void setActionList(ArrayList<SAttrGroup> objActionList) {
		this.objActionList = objActionList;
	}
	
	public void addAction(SAttrGroup objAction) {
		if(objActionList==null) objActionList = new ArrayList<SAttrGroup>();
		objActionList.add(objAction);
	}
	
	public ArrayList<SAttrGroup> getEnvironmentList() {
		return objEnvironmentList;
	}
	
	public void setEnvironmentList(ArrayList<SAttrGroup> objEnvironmentList) {
		this.objEnvironmentList = objEnvironmentList;
	}
	
	public void addEnvironment(SAttrGroup objEnvironment) {
		if(objEnvironmentList==null) objEnvironmentList = new ArrayList<SAttrGroup>();
		objEnvironmentList.add(objEnvironment);
	}
	
	@Override
	public String toString() {
		String strSubjectList       = "";
		String strResourceList      = "";
		String strActionList        = "";
		String strEnvironmentList   = "";
		
		// The null check sits in the loop condition, so a null list adds no lines; each group's
		// text is followed by a newline. For example, one subject group and three empty lists give
		// the Subjects header with that group's line under it, then the Resources, Actions and
		// Environments headers with nothing under them, then the closing bracket.
		for(int i=0; objSubjectList!=null && i<objSubjectList.size(); i++) {
			strSubjectList += objSubjectList.get(i).toString() + "\n";
		}
		
		for(int i=0; objResourceList!=null && i<objResourceList.size(); i++) {
			strResourceList += objResourceList.get(i).toString() + "\n";
		}
		for(int i=0; objActionList!=null && i<objActionList.size(); i++) {
			strActionList += objActionList.get(i).toString() + "\n";
		}
		for(int i=0; objEnvironmentList!=null && i<objEnvironmentList.size(); i++) {
			strEnvironmentList += objEnvironmentList.get(i).toString() + "\n";
		}
		return ("Target [\n"
				+" : Subjects: \n" + strSubjectList
				+" : Resources: \n" + strResourceList
				+" : Actions: \n" + strActionList
				+" : Environments: \n" + strEnvironmentList
				+"]");
	}

}
