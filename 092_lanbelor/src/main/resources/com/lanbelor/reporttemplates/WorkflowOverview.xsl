<?xml version="1.0" encoding="UTF-8"?>
<!-- Print form of an XDW workflow document: the patient, the workflow's instance, status and definition, and its
     tasks with their status and owner. Data: <Report><Patient .../><Document ...>the XDW document</Document></Report> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml"
	xmlns:xdw="urn:ihe:iti:xdw:2011" xmlns:ht="http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/Report">
		<xsl:variable name="w" select="Document/xdw:XDW.WorkflowDocument"/>
		<html>
			<head><title>Workflow</title></head>
			<body>
				<h1>Workflow <xsl:value-of select="Document/@title"/></h1>
				<p>Patient: <xsl:value-of select="Patient/@givenName"/><xsl:text> </xsl:text><xsl:value-of select="Patient/@familyName"/>, born <xsl:value-of select="Patient/@birthDate"/></p>
				<p>Instance: <xsl:value-of select="$w/xdw:workflowInstanceId"/>, version <xsl:value-of select="$w/xdw:workflowDocumentSequenceNumber"/></p>
				<p>Status: <xsl:value-of select="$w/xdw:workflowStatus"/>, definition <xsl:value-of select="$w/xdw:workflowDefinitionReference"/></p>
				<table border="1">
					<tr><th>Task</th><th>Status</th><th>Owner</th></tr>
					<xsl:for-each select="$w/xdw:TaskList/xdw:XDWTask/xdw:taskData/ht:taskDetails">
						<tr><td><xsl:value-of select="ht:taskType"/></td><td><xsl:value-of select="ht:status"/></td><td><xsl:value-of select="ht:actualOwner"/></td></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
