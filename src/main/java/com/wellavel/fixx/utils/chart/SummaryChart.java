/*
 * Builds an area chart of issue activity over time from three time series, with fixed colours and
 * integer-only axis ticks.
 */
package com.wellavel.fixx.utils.chart;

import java.awt.Color;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class SummaryChart {


	public static final JFreeChart getActivitySummaryChart(TimeSeries issuesCreated, TimeSeries issuesResolved, TimeSeries issuesModified){


		// Series order matters: created is index 0, resolved 1 and modified 2, which the renderer
		// colours below rely on.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(issuesCreated);
		dataset.addSeries(issuesResolved);
		dataset.addSeries(issuesModified);
		// Title and both axis labels are empty strings; the legend and tooltips are on and URL
		// generation is off.
		JFreeChart chart=ChartFactory.createTimeSeriesChart("", "", "", dataset,
				true , 		//legend
				true ,      //tooltips
				false       //URL
		);

		chart.setBackgroundPaint(Color.white);
		chart.setBackgroundImage(null);
		chart.getLegend().setBorder(0.0, 0.0, 0.0, 0.0);

		XYPlot plot = (XYPlot) chart.getPlot();

		// Integer tick units keep the value axis from showing fractional issue counts, such as
		// 2.5.
		plot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		plot.setRangeGridlinesVisible(false);
		plot.setDomainGridlinesVisible(false);

		// Replacing the default renderer draws each series as a filled area; the series indexes 0
		// to 2 match the order in which they were added.
		XYAreaRenderer myRenderer = new XYAreaRenderer();
		myRenderer.setSeriesPaint(0, new Color(92,172,196));
		myRenderer.setSeriesPaint(1, new Color(206,232,121));
		myRenderer.setSeriesPaint(2, new Color(164,197,222));
		plot.setRenderer(myRenderer);

		return chart;
	}


}
