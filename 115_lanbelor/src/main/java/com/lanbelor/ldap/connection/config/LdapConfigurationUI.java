/*
 * Modal Swing dialog that edits the host, port, base DN, root DN and root password of an LDAP
 * configuration and saves them as ldap.properties. The constructor fills the fields from the given
 * configuration or from defaults, then builds one labelled row per field plus save and cancel
 * buttons. Save, allowed only when host, port and base DN are filled, copies the fields into the
 * held configuration and picks the authentication method. It then writes the file to the working
 * directory or, if the user agrees, to the JBoss configuration directory. Callers read the result
 * with getLdapConfiguration once setVisible returns.
 */
package com.lanbelor.ldap.connection.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class extends JDialog, it's a UI to adjust data to connect to a LDAP server.
 */
public class LdapConfigurationUI extends JDialog {

	private static final long serialVersionUID = -1460107400298986708L;
	
	private JTextField host = null;
	private JTextField port = null;
	private JTextField base_dn = null;
	private JTextField root_dn = null;
	private JPasswordField root_pwd = null;
	/**
	 * On save, a configuration passed in is changed in place; the field stays null after a cancel
	 * when none was given.
	 */
	private LdapConfiguration ldap_configuration = null;

	/**
	 * Builds panel with all ldap connection data.
  	 */
	public LdapConfigurationUI(Frame owner, LdapConfiguration ldap_configuration) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// save or cancel hides it.
		super(owner, "Please insert data for LDAP connection", true);
	
		this.ldap_configuration = ldap_configuration;
		host = new JTextField();
		port = new JTextField();
		base_dn = new JTextField();
		root_dn = new JTextField();
		root_pwd = new JPasswordField();

		setNameToComponents();
		
		getContentPane().add( getConfigPanel(ldap_configuration) );
		setBounds(100, 100, 350, 210);
	}

	private void setNameToComponents() {
		host.setName("textfield_host");
		port.setName("textfield_port");
		base_dn.setName("textfield_base_dn");
		root_dn.setName("textfield_root_dn");
		root_pwd.setName("passwordfield_root_pwd");
	}
	
	private JPanel getConfigPanel( LdapConfiguration ldap_configuration ) {
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel, BoxLayout.Y_AXIS) );

		// Without a configuration, only host, port and base DN get defaults and root DN and
		// password stay empty; otherwise the password field shows getCredentials.
		if (ldap_configuration == null) {
			host.setText("localhost");
			port.setText("389");
			base_dn.setText("o=spirit,c=at");
		} else {
			host.setText(ldap_configuration.getHost());
			port.setText(""+ldap_configuration.getPort());
			base_dn.setText(ldap_configuration.getBaseDN());
			root_dn.setText(ldap_configuration.getPrincipal());
			root_pwd.setText(ldap_configuration.getCredentials());
		}
		
		panel.add( getAttributePanel("Host:", host, null) );
		panel.add( getAttributePanel("Port:", port, null) );
		panel.add( getAttributePanel("Base DN:", base_dn, null) );
		panel.add( getAttributePanel("Root DN:", root_dn, null) );
		panel.add( getAttributePanel("Root Password:", root_pwd, null) );
		
		panel.add( getControlPanel() );
		
		return panel;
	}
	
	/**
	 * Each row pairs a fixed 120x30 label with a component that is 25 high and 200 wide by
	 * default, and may stretch up to 1500 wide.
	 */
	private JPanel getAttributePanel(String name, JComponent component, Color c ) {
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS) );
		panel.add( getLabel(name, c) );
		formatComponent(component);
		panel.add( component );
		return panel;
	}

	private JPanel getControlPanel() {
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS) );
		JButton button_save = new JButton("save");
		button_save.setName("button_save");
		button_save.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// only save when host, port and base dn are set
				if (host.getText().length() != 0 && port.getText().length() != 0 && base_dn.getText().length() != 0) {
					// If any of the three fields is empty, nothing happens and the dialog stays
					// open; root DN and password may be left blank.
					writeConfiguration();
					setVisible(false);
				}
			}
		});
		JButton button_cancel = new JButton("cancel");
		button_cancel.setName("button_cancel");
		button_cancel.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					setVisible(false);
				}
		});
		panel.add(button_save);
		panel.add(button_cancel);
		return panel;
	}

	private JLabel getLabel(String text, Color c) {
		JLabel label = new JLabel(text);
		if (c != null) {
			label.setForeground(c);
		}
		formatLabel(label);
		return label;
	}

	private void formatLabel( JLabel label ) {
		label.setMinimumSize( new Dimension(120,30) );
		label.setMaximumSize( new Dimension(120,30) );
		label.setPreferredSize( new Dimension(120,30) );
	}

	private void formatComponent( JComponent component ) {
		component.setMinimumSize( new Dimension(200,25) );
		component.setMaximumSize( new Dimension(1500,25) );
		component.setPreferredSize( new Dimension(200,25) );
	}

	public LdapConfiguration getLdapConfiguration() {
		return ldap_configuration;
	}
	
	private void writeConfiguration() {
		if (ldap_configuration == null) {
			ldap_configuration = new LdapConfigurationProperties();
		} 
		ldap_configuration.setHost(host.getText());
		// The port text must parse as an int; text such as "38a" makes new Integer throw
		// NumberFormatException, so nothing is written and the dialog stays open.
		ldap_configuration.setPort(new Integer(port.getText()));
		ldap_configuration.setBaseDN(base_dn.getText());
		ldap_configuration.setPrincipal(root_dn.getText());
		ldap_configuration.setCredentials(new String(root_pwd.getPassword())); 
		// An empty root DN or an empty password selects "anonym", and only both filled selects
		// "simple"; SSL is always switched off here.
		if (root_dn.getText().length() == 0 || new String(root_pwd.getPassword()).length() == 0) {
			ldap_configuration.setAuthenticationMethod("anonym");
		} else
			ldap_configuration.setAuthenticationMethod("simple");
		ldap_configuration.setIsSSL(false);
		
		write(ldap_configuration);
	}
	
	private void write( LdapConfiguration ldap_configuration ) {
		// find jboss
		String jboss = null;
		// Same JBoss lookup as the reader uses; when neither property is set, jboss stays null and
		// no question is asked.
		if ((jboss = System.getProperty( "jboss.server.config.url" )) == null) {
			if ((jboss = System.getProperty( "jboss.server.config.dir" )) != null) {
				// the path in a file URL has to start with a slash
				jboss = "file:" + ((jboss.startsWith("/") ? "" : "/") + jboss);
			}
		}
		
		// if jboss is running ask where to store properties (in working directory or in jboss' conf directory)
		int rc = JOptionPane.CANCEL_OPTION;
		String new_properties = null;
		if (jboss != null) {
			// Turns the file URL into a file-system path, e.g. "file:/opt/conf" becomes
			// "/opt/conf".
			jboss = new File(URI.create(jboss)).getPath();
			rc = JOptionPane.showOptionDialog( this, "There is a JBoss running, do you want to store\n"+"ldap.properties" + " in " + jboss, "Question",
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, null, null );
		}
		
		if (rc == JOptionPane.OK_OPTION) {
			// E.g. jboss "/opt/conf" on Unix gives "/opt/conf/ldap.properties"; the other branch
			// uses the relative name, resolved against the working directory.
			new_properties = jboss + File.separator + LdapConfigurationReader.PROPERTIES;
		} else {
			new_properties = LdapConfigurationReader.PROPERTIES;
		}
		
		try {
			File f = new File(new_properties);
			// The stream is closed in finally even if writeConfig throws; open and write failures
			// are only printed, and the dialog still closes afterwards.
			FileOutputStream out = new FileOutputStream(f);
			try {
				ldap_configuration.writeConfig( out );
			} finally {
				out.close();
			}
			System.out.println("\nWrite " + LdapConfigurationReader.PROPERTIES + " to " + f.getAbsolutePath());			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
