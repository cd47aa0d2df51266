/*
 * Supplies fixed build and release metadata for the TRS module: each ReleaseInfo getter returns a
 * static field that is set when the class loads. When run as a program, main passes this class to
 * JReleaseInfoViewer. It calls showText when the first argument is exactly "-t", and showInfo
 * otherwise.
 */
package com.lanbelor.releaseinfo.trs;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

    /**
     * Build time stored as milliseconds since the epoch. getBuildDate hands out this one shared,
     * mutable Date rather than a copy, so a caller that changes it changes it for every later
     * caller.
     */
    private static Date buildDate = new Date(1755474817450L);
    @Override
    public Date getBuildDate() {
      return buildDate;
    }

    private static String project = "TRS";
    @Override
    public String getProject() {
      return project;
    }

    private static String buildTimeStamp = "2025-08-17T22:49:18Z";
    @Override
    public String getBuildTimeStamp() {
      return buildTimeStamp;
    }

    private static String copyright = "Example Vendor GmbH.";
    @Override
    public String getCopyright() {
      return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail() {
      return mail;
    }

    private static String version = "6.1.0";
    @Override
    public String getVersion() {
      return version;
    }

    private static String company = "Example Vendor GmbH.";
    @Override
    public String getCompany() {
      return company;
    }

    private static String buildHost = "build-host.example 203.0.113.57";
    @Override
    public String getBuildHost() {
      return buildHost;
    }

    private static String buildNumber = "562";
    @Override
    public String getBuildNumber() {
      return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
      return home;
    }

    public static void main(String[] args) throws Exception {
      // args.length is tested first so that args[0] is only read when an argument exists. With no
      // arguments, or any first argument other than "-t", the viewer takes the showInfo branch.
      if (args.length == 0 || !args[0].equals("-t")) {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showInfo();
      } else {
        JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
        view.showText();
      }
    }
}
