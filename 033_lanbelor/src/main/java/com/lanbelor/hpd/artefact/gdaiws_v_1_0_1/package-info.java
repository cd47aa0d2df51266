/**
 * Every element these classes map, local ones too, lives in namespace gdaiws.
 */
@XmlSchema(namespace = "gdaiws", elementFormDefault = XmlNsForm.QUALIFIED)
package com.lanbelor.hpd.artefact.gdaiws_v_1_0_1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
