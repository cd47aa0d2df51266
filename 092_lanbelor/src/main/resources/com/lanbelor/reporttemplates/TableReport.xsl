<?xml version="1.0" encoding="UTF-8"?>
<!-- Report template: a table of rows, e.g. the doublet reports. Data: <Report title="..."><Row><Field name="column">value</Field>...</Row>...</Report>;
     the columns are the field names of the first row. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns="http://www.w3.org/1999/xhtml">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:template match="/Report">
		<html>
			<head><title><xsl:value-of select="@title"/></title></head>
			<body>
				<h1><xsl:value-of select="@title"/></h1>
				<table border="1">
					<tr><xsl:for-each select="Row[1]/Field"><th><xsl:value-of select="@name"/></th></xsl:for-each></tr>
					<xsl:for-each select="Row">
						<tr><xsl:for-each select="Field"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
