<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders a CDA document as HTML: the header (title, patient, author, custodian, date) and each section's title
     and narrative text; a non-XML body shows its text where it is plain text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:n1="urn:hl7-org:v3"
		exclude-result-prefixes="n1">
	<xsl:output method="html" encoding="UTF-8" indent="yes"/>

	<xsl:template match="/">
		<html>
			<head>
				<meta http-equiv="Content-Type" content="text/html; charset=UTF-8"/>
				<title><xsl:value-of select="n1:ClinicalDocument/n1:title"/></title>
			</head>
			<body>
				<xsl:apply-templates select="n1:ClinicalDocument"/>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="n1:ClinicalDocument">
		<h1><xsl:value-of select="n1:title"/></h1>
		<table>
			<tr><th>Patient</th><td><xsl:apply-templates select="n1:recordTarget/n1:patientRole/n1:patient/n1:name[1]"/></td></tr>
			<tr><th>Author</th><td><xsl:apply-templates select="n1:author/n1:assignedAuthor/n1:assignedPerson/n1:name[1]"/></td></tr>
			<tr><th>Custodian</th><td><xsl:value-of select="n1:custodian/n1:assignedCustodian/n1:representedCustodianOrganization/n1:name"/></td></tr>
			<tr><th>Date</th><td><xsl:call-template name="date"><xsl:with-param name="ts" select="n1:effectiveTime/@value"/></xsl:call-template></td></tr>
		</table>
		<xsl:apply-templates select="n1:component/n1:structuredBody//n1:section"/>
		<xsl:apply-templates select="n1:component/n1:nonXMLBody/n1:text[not(@representation='B64')]"/>
	</xsl:template>

	<xsl:template match="n1:name">
		<xsl:for-each select="n1:prefix | n1:given | n1:family | n1:suffix">
			<xsl:if test="position() &gt; 1"><xsl:text> </xsl:text></xsl:if>
			<xsl:value-of select="."/>
		</xsl:for-each>
		<xsl:if test="not(*)"><xsl:value-of select="."/></xsl:if>
	</xsl:template>

	<!-- a timestamp YYYYMMDD... as DD.MM.YYYY -->
	<xsl:template name="date">
		<xsl:param name="ts"/>
		<xsl:if test="string-length($ts) &gt;= 8">
			<xsl:value-of select="concat(substring($ts, 7, 2), '.', substring($ts, 5, 2), '.', substring($ts, 1, 4))"/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="n1:section">
		<div class="section">
			<h2><xsl:value-of select="n1:title"/></h2>
			<xsl:apply-templates select="n1:text"/>
		</div>
	</xsl:template>

	<xsl:template match="n1:text">
		<div class="text"><xsl:apply-templates/></div>
	</xsl:template>

	<!-- the narrative block: its elements as their HTML namesakes -->
	<xsl:template match="n1:paragraph"><p><xsl:apply-templates/></p></xsl:template>
	<xsl:template match="n1:br"><br/></xsl:template>
	<xsl:template match="n1:list[@listType='ordered']"><ol><xsl:apply-templates/></ol></xsl:template>
	<xsl:template match="n1:list"><ul><xsl:apply-templates/></ul></xsl:template>
	<xsl:template match="n1:item"><li><xsl:apply-templates/></li></xsl:template>
	<xsl:template match="n1:caption"><b><xsl:apply-templates/></b></xsl:template>
	<xsl:template match="n1:table | n1:thead | n1:tbody | n1:tfoot | n1:tr | n1:th | n1:td">
		<xsl:element name="{local-name()}"><xsl:apply-templates/></xsl:element>
	</xsl:template>
	<xsl:template match="n1:content"><span><xsl:apply-templates/></span></xsl:template>
</xsl:stylesheet>
