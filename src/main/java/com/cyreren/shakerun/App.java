/*
 * Plain data holder for one launchable installed app, carrying its package name, launch activity,
 * source directory and display label through getters and setters; the main screen builds these,
 * and the list adapter reads the name and package back.
 */
package com.cyreren.shakerun;

public class App {
	String InstaledPkg;
	String LaunchAct;
	String SourceDir;
	String Name;
	public App(String InstaledPkg,String Sourcedir,String Name){
		this.InstaledPkg=InstaledPkg;
		this.LaunchAct=LaunchAct;
		this.SourceDir=Sourcedir;
		this.Name=Name;
	}
	public String getName(){
		return Name;
	}
	public void setName(String Name){
		this.Name=Name;
	}
	public String getInstaledPkg(){
		return this.InstaledPkg;
	}
	public void setInstaledPkg(String InstPkg){
		this.InstaledPkg=InstPkg;
	}
	public String getLaunchAct(){
		return this.LaunchAct;
	}
	public void setLaunchAct(String LchAc){
		this.LaunchAct=LchAc;
	}
	public String getSourceDir(){
		return this.SourceDir;
	}
	public void setSourceDir(String Srcdir){
		this.SourceDir=Srcdir;
	}
}
