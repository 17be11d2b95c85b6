/*
 * Parses a JSON points-plan response into a PointsResponse. Status and message come from the root
 * object. From the "udnPoints" array, only entries whose enable is "Y" are kept, each copied into
 * a PointItem. Any parse failure, such as malformed JSON, a missing key or a wrong type, makes
 * parse return null, so callers must check for null.
 */
package com.galmebex.ccstore.myutil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PointsResponse {
    
	private String status;
	private String message;
	public ArrayList<PointItem> points;
	
	public static PointsResponse parse(String msg) {
		try {
			// root
			JSONObject rootObject = new JSONObject(msg);
			PointsResponse response = new PointsResponse();
			
			// 基本資料
			response.status = rootObject.getString("status");
			response.message = rootObject.getString("message");

            // 只保留 enable 為 "Y" 的點數方案
            JSONArray payArr = rootObject.getJSONArray("udnPoints");

            ArrayList<PointItem> points = new ArrayList<>();
            for (int i = 0; i< payArr.length(); i++) {
                // getString throws when "enable" is missing, which aborts the whole parse and
                // returns null rather than skipping the entry. The comparison is case-sensitive,
                // so "y" is dropped.
                String enable = payArr.getJSONObject(i).getString("enable");
                if(enable.equals("Y")) {

                    JSONObject dataContent = payArr.getJSONObject(i);
                    PointItem point = new PointItem();
                    // All nine keys are required. One missing key in any enabled entry makes the
                    // entire response null.
                    point.appId = dataContent.getString("appId");
                    point.pointId = dataContent.getString("pointId");
                    point.point = dataContent.getString("point");
                    point.title = dataContent.getString("title");
                    point.subTitle = dataContent.getString("subTitle");
                    point.description = dataContent.getString("description");
                    point.price = dataContent.getString("price");
                    point.enable = dataContent.getString("enable");
                    point.productId = dataContent.getString("productId");
                    points.add(point);
                }
            }
            // When no entry is enabled, points is an empty list, not null.
            response.points = points;
            
            return response;
		} catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        

		return null;
	}
	
	/**
	 * Every value, including point and price, is kept as the raw string from the response.
	 */
	public static final class PointItem {
		String appId;
		public String pointId;
		String point;
		public String title;
		public String subTitle;
		String description;
		public String price;
		String enable;
		public String productId;

	}

}
