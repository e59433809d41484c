/*
 * Renders a JFreeChart as a fixed-size PNG and writes it directly to the HTTP response body.
 */
package com.wellavel.fixx.utils.chart;

import com.keypoint.PngEncoder;
import com.opensymphony.xwork2.util.logging.Logger;
import com.opensymphony.xwork2.util.logging.LoggerFactory;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.JFreeChart;

public class ChartOutput {


	private static final Logger log = LoggerFactory.getLogger(ChartOutput.class);

	public static final void output(HttpServletResponse response,JFreeChart chart){
		response.setContentType("image/png");
		
		
 	    // The size is fixed at 358 by 220 pixels whatever the chart contains.
 	    BufferedImage buf = chart.createBufferedImage( 358, 220, null);
 		
		
	    // Alpha encoding off, filter 0, and compression level 9, the highest the encoder accepts.
	    PngEncoder encoder=new PngEncoder(buf, false, 0, 9);
	    try {
			response.getOutputStream().write(encoder.pngEncode());
	    } catch (IOException e) {
			// Write errors are only logged, so callers are never told the image failed to send.
			log.error(e.getMessage(), new String[]{});
	    }

			
	
	
		
	}
	
	
}
