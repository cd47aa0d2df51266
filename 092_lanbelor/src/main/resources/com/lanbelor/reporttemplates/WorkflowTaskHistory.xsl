<?xml version="1.0" encoding="UTF-8"?>
<!-- Print form of an XDW workflow document: the events of its tasks. Data: <Report><Patient .../><Document ...>the XDW document</Document></Report> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml"
	xmlns:xdw="urn:ihe:iti:xdw:2011" xmlns:ht="http://docs.oasis-open.org/ns/bpel4people/ws-humantask/types/200803">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/Report">
		<html>
			<head><title>Task history</title></head>
			<body>
				<h1>Task history <xsl:value-of select="Document/@title"/></h1>
				<p>Patient: <xsl:value-of select="Patient/@givenName"/><xsl:text> </xsl:text><xsl:value-of select="Patient/@familyName"/></p>
				<table border="1">
					<tr><th>Task</th><th>Event</th><th>Status</th><th>Time</th><th>Owner</th></tr>
					<xsl:for-each select="Document/xdw:XDW.WorkflowDocument/xdw:TaskList/xdw:XDWTask">
						<xsl:variable name="type" select="xdw:taskData/ht:taskDetails/ht:taskType"/>
						<xsl:for-each select="xdw:taskEventHistory/xdw:taskEvent">
							<tr><td><xsl:value-of select="$type"/></td><td><xsl:value-of select="xdw:eventType"/></td><td><xsl:value-of select="xdw:status"/></td>
								<td><xsl:value-of select="xdw:eventTime"/></td><td><xsl:value-of select="xdw:endOwner"/></td></tr>
						</xsl:for-each>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
