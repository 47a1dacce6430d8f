/*
 * Turns a server JSON reply into a list of GSTextStatus objects, one per entry of its "data"
 * array. Each entry's ten string fields are copied across by setter. A running serial number is
 * also added, and it carries on from earlier pages, so lists built page by page are numbered
 * without gaps.
 */
package support;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import model.GSTextStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

    Context context;
    public JsonParse(Context context) {
        this.context = context;
    }

    /**
     * Returns whatever entries were built before the first JSONException. The catch sits outside
     * the loop, so a missing "data" key gives an empty list, and a missing field in entry k gives
     * only entries 0 to k-1.
     */
    public ArrayList<GSTextStatus> parseStatus(JSONObject jsonObject, int page, int perpage) {
        ArrayList<GSTextStatus> textStatusList = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Log.d("Page",page+"");
            Log.d("pp",""+perpage);
            // c counts the entries on all earlier pages: with page 3 and perpage 20 it is 40, so
            // the first entry here gets S_count "41". Page 1 gives 0, so numbering starts at "1".
            int c=((page-1)*perpage);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject statusObject = jsonArray.getJSONObject(i);
                GSTextStatus textStatus = new GSTextStatus();
                String id =  statusObject.getString("id");
                String name = statusObject.getString("name");
                String imgurl = statusObject.getString("imgurl");
                String videourl = statusObject.getString("videourl");
                String tag = statusObject.getString("tag");

                String textstatus = statusObject.getString("textstatus");
                String downloads = statusObject.getString("downloads");
                String view = statusObject.getString("view");
                String status = statusObject.getString("status");
                String datetime = statusObject.getString("datetime");


                 textStatus.setId(id);
                 textStatus.setName(name);
                 textStatus.setImgurl(imgurl);
                 textStatus.setVideourl(videourl);
                 textStatus.setTag(tag);
                 textStatus.setTextstatus(textstatus);
                 textStatus.setDownloads(downloads);
                 textStatus.setView(view);
                 textStatus.setStatus(status);
                 textStatus.setDatetime(datetime);
                textStatus.setS_count((i+c+1)+"");

                textStatusList.add(textStatus);
            }
        } catch (JSONException e) {
            Log.d("From Method","");
            e.printStackTrace();
        }
        return textStatusList;
    }
}
