/*
 * Draws an XCL-Charts radar chart over five fixed category labels and one filled series of random
 * values, and shows a point's value when it is tapped. Each constructor runs initView, which fills
 * labels, builds the series and then configures the chart. That order matters because the series
 * length comes from labels.size() and the chart takes both lists. onSizeChanged gives the chart
 * the whole view size, render draws it, and a touch release finds the tapped point, highlights it
 * and redraws.
 */
package com.fenbelio.cate.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.RadarChart;
import org.xclcharts.chart.RadarData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.GraphicalView;

public class RadarChartView extends GraphicalView {
	/**
	 * These fields are set before the constructor body runs, so initView can fill them.
	 */
	private RadarChart chart = new RadarChart();
	private List<String> labels = new LinkedList<String>();
	private List<RadarData> chartData = new LinkedList<RadarData>();
	private Paint mPaintTooltips = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RadarChartView(Context context) {
		super(context);	
		initView();
	}
	
	public RadarChartView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	    initView();
	}
	public RadarChartView(Context context, AttributeSet attributeSet,int defStyle) {
		super(context, attributeSet, defStyle);
	    initView();
	}
	
	public void initView(){
		chartLabels();		
		chartDataSet();	
		chartRender();		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);			
		//设定图所占范围(长宽)，一般以View的大小为参考来设置，这里未考虑内 、外边距
		chart.setChartRange(w,h);
	}


	private void chartLabels(){
		labels.add("吃货指数");
		labels.add("识货指数");
		labels.add("大厨指数");
		labels.add("人气指数");
		labels.add("文化指数");
	}

	private void chartDataSet(){
		// Each value is Math.random() times 90, so it lies in [0, 90) and matches the data axis
		// max of 90; a random 0.5 gives 45.
		float mult = 90;
		List<Double> data1 = new ArrayList<Double>();
		for (int i = 0; i < labels.size(); i++) {			
			data1.add( (Math.random()) * mult);
		}
		// The values are drawn again each time a view is constructed, so every new view shows a
		// different shape.
		RadarData lineData1 = new RadarData("当前EatQ指数", data1,Color.RED ,XEnum.DataAreaStyle.FILL);
		lineData1.setLabelVisible(true);
		lineData1.getPlotLine().getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
		chartData.add(lineData1);
	}
	
	private void chartRender(){
		try {			
	        //设置标题
			chart.setTitle("EatQ分布图");
			chart.setCategories(labels);
			
			chart.setDataSource(chartData);
			
			//让图表支持交互操作
			chart.ActiveListenItemClick();
			//为了让触发的焦点效果更加明显,故意设置了一个大的值(真实环境可根据需要进行调节)
			chart.extPointClickRange(50);
			//显示焦点
			chart.showClikedFocus();
			
		    chart.getDataAxis().setAxisMax(90);
		    chart.getDataAxis().setAxisSteps(10);			
			chart.getDataAxis().setTickLabelMargin(50);
			// Axis labels arrive as strings and are rounded to whole numbers with the pattern
			// "#0"; for example, "45.6" becomes "46".
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return label;
				}
		     });				
			
			// Dot labels get the same whole-number rounding; for example, 37.25 shows as 37.
			chart.setDotLabelFormatter(new IFormatterDoubleCallBack(){
					@Override
					public String doubleFormatter(Double value) {
						DecimalFormat df = new DecimalFormat("#0");
						String label = df.format(value).toString();
						return label;
					}
			});	    
			
		} catch (Exception e) {
			// An exception here is only printed, and the chart keeps whatever settings were
			// applied before it.
			e.printStackTrace();
		}	
		
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.onChartsClick(event.getX(),event.getY());
	    }
		// Returning true for every event keeps the whole gesture coming to this view, so the
		// ACTION_UP that triggers the lookup arrives.
		return true;
	}
	
	private void onChartsClick(float x,float y){
		PointPosition record = chart.getPositionRecord(x,y);
		// A null record means the tap hit no plotted point.
		if (null == record)  return;
		
		if ( record.getDataID() >= chartData.size()) return;
		RadarData lData = chartData.get(record.getDataID());
		// The child id is the index within the series, which is also the index of the label.
		Double val = lData.getLinePoint().get(record.getDataChildID()) ;
		
//2d图形模式		
 		float r = record.getRadius();
		// The focus ring radius is 1.5 times the point's radius; r = 8 gives 12.
		chart.showFocusPointF(record.getPosition(),0.5f*r + r ); 
		chart.getFocusPaint().setStyle(Paint.Style.STROKE);	
		chart.getFocusPaint().setStrokeWidth(4);
		chart.getFocusPaint().setColor(Color.BLUE);
		
		//显示当前焦点数据的详细信息
        mPaintTooltips.setColor(Color.WHITE);
        // The tooltip uses Double's own string form, so unlike the dot labels it is not rounded;
        // 45.1234 shows in full.
        chart.getToolTip().addToolTip(val+"", mPaintTooltips); 
 		
        // Redraws so the focus ring and tooltip appear.
        this.invalidate();
	}	
}
