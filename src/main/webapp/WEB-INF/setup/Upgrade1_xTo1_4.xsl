<?xml version="1.0" encoding="UTF-8"?>
<!-- Upgrades a 1.x data dump to 1.4. The 1.4 schema keeps every 1.x table and column, so the rows pass through unchanged. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" encoding="UTF-8" indent="yes"/>
    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
