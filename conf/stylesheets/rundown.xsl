<?xml version="1.0" encoding="UTF-8"?>
<!-- Prints the stories of a rundown: a title line and the body paragraphs of each story. -->
<xsl:stylesheet version="1.0"
		xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:fo="http://www.w3.org/1999/XSL/Format"
		xmlns:text="xalan://calvito.extensions.Text"
		xmlns:mode="xalan://calvito.extensions.WritingMode"
		xmlns:date="xalan://calvito.extensions.DateTime"
		exclude-result-prefixes="text mode date">

	<xsl:template match="/">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-size="8pt"><xsl:value-of select="date:getDate()"/></fo:block>
					<xsl:apply-templates select="NSMLRoot/nsml"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template match="nsml">
		<fo:block font-weight="bold" space-before="12pt">
			<xsl:value-of select="position()"/>. <xsl:value-of select="text:firstNWords(string(.//f[@id='title']), 10, 3)"/>
		</fo:block>
		<xsl:for-each select=".//body/p">
			<fo:block text-align="{mode:getTextAlign(string(.))}"><xsl:value-of select="."/></fo:block>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
