/*
 * Loads the point coordinates of a group gift shape from an asset under "imifun/", shifts them by
 * offsets given in the file, and exposes them as parallel x and y arrays. load() opens the asset
 * and runs the inner PointsParser, which attaches android.sax listeners and reads through the
 * shared GiftXmlParser.parse helper. The getters return null until load() has run.
 */
package com.welvidor.natives.zcommon.chatroom;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.welvidor.natives.zcommon.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * 解析定制的群体礼物坐标数据
 */
public class MassGiftParser {
	private PointsParser shapeParser;
	private Float[] xPoints; // 礼物点坐标集
	private Float[] yPoints;

	private String assetPath;
	private Context context;

	public MassGiftParser(Context context, String fileName) {
		DebugLog.debug("SaxMassGiftService", "SaxMassGiftService start.");
		this.context = context;
		assetPath = "imifun/" + fileName;
	}

	public void load() {
		InputStream io = null;
		try {
			io = context.getAssets().open(assetPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		shapeParser = new PointsParser();
		// An asset that fails to open leaves io null; the failure is caught inside PointsParser,
		// and both arrays come back empty.
		shapeParser.parse(io);

		xPoints = shapeParser.getXPoints();
		yPoints = shapeParser.getYPoints();
	}

	public Float[] getXPoints() {
		return xPoints;
	}

	public Float[] getYPoints() {
		return yPoints;
	}

	class PointsParser {
		private float[] currentPoint;
		private ArrayList<Float> xList;
		private ArrayList<Float> yList;
		private int leftWidth; // 左边界距画布原点的距离
		private int topHeight; // 上边界距画布原点距离

		private String rootTag = "gift_shape";
		private String pointsTag = "points";
		private String pointTag = "point";

		public void parse(InputStream in) {
			xList = new ArrayList<Float>();
			yList = new ArrayList<Float>();
			currentPoint = new float[2];

			RootElement root = new RootElement(rootTag);
			Element points = root.getChild(pointsTag);
			Element point = points.getChild(pointTag);

			// Offsets are read each time a "points" element opens and apply to the point elements
			// inside it. A missing or non-numeric attribute throws, which ends the parse; the
			// exception is caught below.
			points.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					leftWidth = Integer.parseInt(attributes
							.getValue("leftWidth"));
					topHeight = Integer.parseInt(attributes
							.getValue("topHeight"));
				}
			});

			point.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					float xPoint = Float.parseFloat(attributes.getValue("x"));
					float yPoint = Float.parseFloat(attributes.getValue("y"));
					xPoint += leftWidth;
					// x is only offset, while y is offset and then negated. With leftWidth 10 and
					// topHeight 20, a point x=5, y=3 is stored as (15, -23).
					yPoint = -(yPoint + topHeight);

					currentPoint[0] = xPoint;
					currentPoint[1] = yPoint;
				}
			});

			point.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// One array is reused for every point, but its values are copied into the
					// lists when added, so later points do not change earlier entries.
					if (currentPoint != null) {
						xList.add(currentPoint[0]);
						yList.add(currentPoint[1]);
					}
				}
			});

			try {
				GiftXmlParser.parse(in, root.getContentHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public Float[] getXPoints() {
			// Each call copies into a new array. xList and yList always grow together, so index i
			// of both arrays describes the same point.
			return xList.toArray(new Float[xList.size()]);
		}

		public Float[] getYPoints() {
			return yList.toArray(new Float[yList.size()]);
		}
	}
}
