/*
 * Builds a JTidy wrapper whose inherited Tidy instance, objTidy, sends its messages to
 * JTidyMsgListener and takes its settings from loadProperties. Each of the three constructors
 * applies the properties inside a try block, so a failure is logged as an error and the Tidy
 * defaults stay in place. Only the no-argument constructor also resolves configDirectory, and it
 * does so before the properties are loaded. The encoding constructors set their encodings after
 * the properties, so explicit encodings override any from the file, then log the resulting input
 * and output encodings.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.jtidy;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.transform.tidy.JTidy;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.tidy.Tidy;

public class JTidyWithBase extends JTidy
{
    private final static Logger sysLog = Logger.getLogger("JTidy");
    // : Default Constructor -------------------------------------------
    public JTidyWithBase()
    {
        super();
        
        this.objTidy.setMessageListener(new JTidyMsgListener());

        // Resolve the jtidy config directory, falling back to the system cfg dir
		try {
			// Prefers the application's core config entry for cda/jtidy; a null result or any
			// exception falls back to a jtidy folder under the system cfg dir resolved for
			// cda_CfgDir and cda.
			this.configDirectory = EhrApplication.getInstance().getConfigFileCore("cda/jtidy");
			if (this.configDirectory == null) {
				// For a cfg dir at some path this yields that absolute path, the platform
				// separator character, then jtidy.
				this.configDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath() + File.separatorChar + "jtidy");
			}
		} catch (Exception e) {
			this.configDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath() + File.separatorChar + "jtidy");
		}
        
        try 
        {
            Properties objProps = loadProperties();
        
            this.objTidy.setConfigurationFromProps(objProps);
         
        }
        catch(Exception e)
        {
            JTidyWithBase.sysLog.error("JTidy: Reading from Properties file was not successful. Default configuration is set. ", e);
        }
    }


    public JTidyWithBase(String strCharEncoding) throws Exception
    {
        super();
        
        this.objTidy.setMessageListener(new JTidyMsgListener());

        try 
        {
            Properties objProps = loadProperties();
        
            this.objTidy.setConfigurationFromProps(objProps);
         
        }
        catch(Exception e)
        {
            JTidyWithBase.sysLog.error("JTidy: Reading from Properties file was not successful. Default configuration is set. ", e);
        }

        // Null or empty keeps whatever encodings the properties or defaults gave; otherwise input
        // and output both use this one encoding.
        if(strCharEncoding != null && ! strCharEncoding.equals(""))
        {
            this.objTidy.setInputEncoding(strCharEncoding);
            this.objTidy.setOutputEncoding(strCharEncoding);
        }
        JTidyWithBase.sysLog.info("JTidy: InputEncoding:" + this.objTidy.getInputEncoding() + " OutputEncoding:" + this.objTidy.getOutputEncoding());

    }

    public JTidyWithBase(String strInputEncoding, String strOutputEncoding) throws Exception
    {
        super();

        // Replaces the Tidy created by super() with a fresh one, so the listener and properties
        // below are applied to this new instance.
        this.objTidy = new Tidy();

        this.objTidy.setMessageListener(new JTidyMsgListener());

        try 
        {
            Properties objProps = loadProperties();
        
            this.objTidy.setConfigurationFromProps(objProps);
         
        }
        catch(Exception e)
        {
            JTidyWithBase.sysLog.error("JTidy: Reading from Properties file was not successful. Default configuration is set. ", e);
        }

        // Input and output encodings are checked separately, so passing "" for one changes only
        // the other.
        if(strInputEncoding != null && ! strInputEncoding.equals(""))
        {
            this.objTidy.setInputEncoding(strInputEncoding);
        }
        if(strOutputEncoding != null && ! strOutputEncoding.equals(""))
        {
            this.objTidy.setOutputEncoding(strOutputEncoding);
        }
        JTidyWithBase.sysLog.info("JTidy: InputEncoding:" + this.objTidy.getInputEncoding() + " OutputEncoding:" + this.objTidy.getOutputEncoding());

    }

 
}
