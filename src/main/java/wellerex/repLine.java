/*
 * A line chart drawn offscreen and saved as PNG, for the HTML reports; go returns the file path.
 */
package wellerex;

import java.io.File;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import javax.imageio.ImageIO;

import main.iomod;

/**
 * Points are collected per series with addData. go then builds the chart, renders it in an
 * offscreen Scene of w by h and writes the snapshot to the temp directory.
 */
public class repLine {
    String name;
    double w,h;
    XYChart.Series<String,Number> series[];

    public repLine(String name,int nseries,double w,double h) {
	this.name=name; this.w=w; this.h=h;
	// Generic arrays need a raw creation; every slot then gets its own empty series.
	series = new XYChart.Series[nseries];
	for(int x=0;x<nseries;x++) series[x]=new XYChart.Series<String,Number>();
    }

    public void addData(int serie,String x,int y) { series[serie].getData().add(new XYChart.Data<String,Number>(x,y)); }

    public String go(iomod iom,String title,String[] serieTitles,String xLabel,String yLabel) {
	CategoryAxis xa = new CategoryAxis();
	NumberAxis ya = new NumberAxis();
	xa.setLabel(xLabel);
	ya.setLabel(yLabel);
	LineChart<String,Number> lc = new LineChart<String,Number>(xa,ya);
	// Animation is off so the snapshot shows the final points.
	lc.setAnimated(false);
	lc.setTitle(title);
	for(int x=0;x<series.length;x++) {
	    // serieTitles needs at least one entry per series.
	    series[x].setName(serieTitles[x]);
	    lc.getData().add(series[x]);
	}
	Scene sc = new Scene(lc,w,h);
	// The name is name_title.png, so a later call with the same name and title overwrites it.
	File f = new File(System.getProperty("java.io.tmpdir"),name+"_"+title+".png");
	// A write failure is reported through the environment, but the path is still returned.
	try {
	    ImageIO.write(SwingFXUtils.fromFXImage(sc.snapshot(null),null),"png",f);
	} catch (Exception e) { iom.env.ioerror(e.toString(),"repLine"); }
	return f.getAbsolutePath();
    }
}
