/**
 * Places this package's elements in the gdaiws namespace, always qualified.
 */
@XmlSchema(namespace = "gdaiws", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.hpd.artefact.gdai;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
