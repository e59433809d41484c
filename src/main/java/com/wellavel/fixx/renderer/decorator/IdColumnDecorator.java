package com.wellavel.fixx.renderer.decorator;

import javax.servlet.jsp.PageContext;

import org.displaytag.decorator.DisplaytagColumnDecorator;
import org.displaytag.properties.MediaTypeEnum;

public class IdColumnDecorator implements DisplaytagColumnDecorator {

	public Object decorate(Object columnValue, PageContext pageContext,
			MediaTypeEnum media) {
		// Only HTML output gets a link to the comments panel; every other media type gets
		// the raw value.
		if (media.equals(MediaTypeEnum.HTML)) {
			// The link is prefixed with the page-scope ctx attribute, so that attribute must be
			// set on the page.
			return "<a class=\"id\" href=\"" + pageContext.getAttribute("ctx") + "/issues/" + columnValue + "#panelComments\">"
				+ columnValue + "</a>";
		}
		return columnValue;
	}

}
