<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the METADATA.XML of an XDM subset (ebRIM 3.0 SubmitObjectsRequest) as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:rim="urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head>
				<title>XDM Metadata</title>
				<link rel="stylesheet" href="../../index.css" type="text/css"/>
			</head>
			<body>
				<xsl:apply-templates select="//rim:RegistryPackage"/>
				<xsl:apply-templates select="//rim:ExtrinsicObject"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="rim:RegistryPackage | rim:ExtrinsicObject">
		<h3>
			<xsl:choose>
				<xsl:when test="self::rim:ExtrinsicObject">Document</xsl:when>
				<xsl:otherwise>Package</xsl:otherwise>
			</xsl:choose>
			<xsl:text> </xsl:text>
			<xsl:value-of select="rim:Name/rim:LocalizedString/@value"/>
		</h3>
		<table class="tableData">
			<tr><td class="tableDataWidth200"><strong>id</strong></td><td><xsl:value-of select="@id"/></td></tr>
			<xsl:if test="@mimeType">
				<tr><td class="tableDataWidth200"><strong>mimeType</strong></td><td><xsl:value-of select="@mimeType"/></td></tr>
			</xsl:if>
			<xsl:for-each select="rim:Slot">
				<tr>
					<td class="tableDataWidth200"><strong><xsl:value-of select="@name"/></strong></td>
					<td>
						<xsl:for-each select="rim:ValueList/rim:Value">
							<xsl:choose>
								<xsl:when test="../../@name = 'URI'"><a href="{.}"><xsl:value-of select="."/></a></xsl:when>
								<xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
							</xsl:choose>
							<br/>
						</xsl:for-each>
					</td>
				</tr>
			</xsl:for-each>
			<xsl:for-each select="rim:Classification[@nodeRepresentation != '']">
				<tr>
					<td class="tableDataWidth200"><strong><xsl:value-of select="rim:Slot[@name = 'codingScheme']/rim:ValueList/rim:Value"/></strong></td>
					<td><xsl:value-of select="@nodeRepresentation"/> (<xsl:value-of select="rim:Name/rim:LocalizedString/@value"/>)</td>
				</tr>
			</xsl:for-each>
			<xsl:for-each select="rim:ExternalIdentifier">
				<tr>
					<td class="tableDataWidth200"><strong><xsl:value-of select="rim:Name/rim:LocalizedString/@value"/></strong></td>
					<td><xsl:value-of select="@value"/></td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>
