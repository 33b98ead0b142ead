/*
 * Shows a single post, identified by the "did" intent extra, with its author header and a grid of
 * its pictures, and lets the viewer delete or report it. onCreate reads the token and logged-in
 * user id from the "config" preferences, builds the views, then starts DynamicDetailTask. Each
 * task does its HTTP call in doInBackground, stores the raw JSON in an activity field, and signals
 * a Handler that parses the JSON and updates the UI. The more button needs the parsed Friend: if
 * its author id matches the logged-in id it offers deletion through DeleteDynamicTask, otherwise
 * it offers a report screen.
 */
package cn.vellaza.com.scenemycloud.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.vellaza.com.scenemycloud.R;
import cn.vellaza.com.scenemycloud.db.Friend;
import cn.vellaza.com.scenemycloud.server.widget.SelectableRoundedImageView;
import cn.vellaza.com.scenemycloud.ui.widget.DeleteDialog;
import cn.vellaza.com.scenemycloud.ui.widget.MyGridView;
import cn.vellaza.com.scenemycloud.utils.ImageItem;
import cn.vellaza.com.scenemycloud.utils.NativeHttpUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends Activity {

  MyGridView dynamic_gridview_more ;
  SelectableRoundedImageView dynamic_head;
  TextView tv_user_name,tv_age,tv_send_time,tv_signed;
 LinearLayout dynamic_detail_pic,sex_linear;
  ImageView img_more;
  private DynamicItemAdapter mAdapter;
  /**
   * Shared by reference with mAdapter, so pictures appended by the detail handler appear in the
   * grid once the adapter is notified.
   */
  List<ImageItem> tempSelectBitmap = new ArrayList();
  Friend friend;
  /**
   * Raw response bodies, written on the worker thread in doInBackground and read only by the
   * matching Handler afterwards.
   */
  String DynamicDetailResult,DeleteDynamicResult;
  /**
   * Replaced in onCreate by the intent extra, which is null if the extra was not supplied.
   */
  String did="";
  private SharedPreferences sp;
  private SharedPreferences.Editor editor;
  /**
   * token is sent as the "key" parameter of the delete request; userid is compared with the post
   * author to choose delete or report.
   */
  String token = "",userid,userId;
  String act = "";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dynamic_detail);
    did = getIntent().getStringExtra("did");
    sp = getSharedPreferences("config", MODE_PRIVATE);
    editor = sp.edit();
    token = sp.getString("token", "");
    userid = sp.getString("loginuserid","");
    userId = getIntent().getStringExtra("userId");
    initView();
    // Started after initView so the views and adapter exist before the handler writes to them.
    new DynamicDetailTask().execute();
  }


  private void initView(){
      ImageView  iv_back = (ImageView)findViewById(R.id.iv_back);
      iv_back.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              finish();
          }
      });
      dynamic_gridview_more = (MyGridView) findViewById(R.id.dynamic_gridview_more);
      dynamic_head = (SelectableRoundedImageView) findViewById(R.id.dynamic_head);
      tv_user_name = (TextView) findViewById(R.id.tv_user_name);
      img_more = (ImageView) findViewById(R.id.img_more);
      sex_linear = (LinearLayout) findViewById(R.id.sex_linear);
      tv_age = (TextView) findViewById(R.id.tv_age);
      tv_send_time = (TextView) findViewById(R.id.tv_send_time);
      tv_signed = (TextView) findViewById(R.id.tv_signed);
      dynamic_detail_pic = (LinearLayout) findViewById(R.id.dynamic_detail_pic);

      mAdapter = new DynamicItemAdapter(tempSelectBitmap);
      dynamic_gridview_more.setAdapter(mAdapter);

      img_more.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              // friend stays null until a detail response with code 200 is parsed, so taps before
              // that are ignored.
              if (friend == null) return;
              // Only the post's own author gets the delete option; everyone else gets report.
              if (friend.getTargetId().equals(userid)){
                  DeleteDialog.Builder builder = new DeleteDialog.Builder(DynamicDetailActivity.this);
                  builder.setPositiveButton("删除", new DialogInterface
                          .OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          new DeleteDynamicTask().execute();
                          dialog.dismiss();
                      }
                  });
                  builder.setNegativeButton("取消", new DialogInterface
                          .OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  });
                  builder.create().show();
              }else {
                  DeleteDialog.Builder builder = new DeleteDialog.Builder(DynamicDetailActivity.this);
                  builder.setPositiveButton("举报", new DialogInterface
                          .OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // Passes both the post id and the author id so the report screen knows
                          // what and whom is reported.
                          startActivity(new Intent(DynamicDetailActivity.this,ReportActivity.class).putExtra("did",did).putExtra("userId",friend.getTargetId()));
                          dialog.dismiss();
                      }
                  });
                  builder.setNegativeButton("取消", new DialogInterface
                          .OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                      }
                  });
                  builder.create().show();
              }
          }
      });
  }


  /**
   * Inflates one dynamic_pic view, loads the image path at position from tempSelectBitmap into it
   * and appends it to album_linear; position must be a valid index into that list.
   */
  private void addView( LinearLayout album_linear, int position) {
    getLayoutInflater();
    View view = LayoutInflater.from(this).inflate(R.layout.dynamic_pic, null);
    ImageView item_grida_image = (ImageView) view.findViewById(R.id.iv_dynamic);
    String url = tempSelectBitmap.get(position).getImagePath();
    ImageLoader.getInstance().displayImage(url, item_grida_image);
    album_linear.addView(view);
  }

  /*****删除动态******/
  class DeleteDynamicTask extends AsyncTask<String, Integer, Boolean> {

  /**
   * Created with the task object, which is constructed on the UI thread, so handleMessage runs on
   * the main thread and may call finish and show toasts.
   */
  private Handler deleteDynamicHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (!TextUtils.isEmpty(DeleteDynamicResult)) {
        try {
          JSONObject jsonObject2 = new JSONObject(DeleteDynamicResult);
          // On code 200 the activity finishes, but the server message is still toasted; a response
          // without "message" throws and the toast is skipped.
          if (jsonObject2.getInt("code")==200){
            finish();
          }
          String message = jsonObject2.getString("message");
          Toast.makeText(DynamicDetailActivity.this, message, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }
  };


  @Override
  protected Boolean doInBackground(String... strings) {
    try {
      HashMap<String, String> param = new HashMap<>();
      param.put("key",token);
      param.put("id",did);
      // The post is deleted by id, authenticated with the stored token.
      DeleteDynamicResult = NativeHttpUtil.post("https://api.example/api.php/User/delDynamic", param);
      // Sent only after the result is assigned; if post throws, no message is sent, the task
      // returns false and the user sees nothing.
      deleteDynamicHandler.sendEmptyMessage(1);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    } }

  /***********动态详情********/
  class DynamicDetailTask extends AsyncTask<String, Integer, Boolean> {

    private Handler dynamicDetailHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (!TextUtils.isEmpty(DynamicDetailResult)) {
          try {
            JSONObject jsonObject2 = new JSONObject(DynamicDetailResult);
            // Logs the whole raw response before checking its code.
            RLog.e("..............","DynamicDetailResult="+DynamicDetailResult);
            if (jsonObject2.getInt("code")==200){
              JSONObject dataObj = jsonObject2.getJSONObject("data");
              friend = new Friend();
              // Each getString throws JSONException if its key is absent, which stops the fill
              // part way and leaves friend partly set.
              friend.setTargetId(dataObj.getString("userid"));
              friend.setUserWords(dataObj.getString("content"));
              friend.setAddTime(dataObj.getString("addTime"));
              friend.setPortraitUri(dataObj.getString("headPic"));
              friend.setName(dataObj.getString("nickname"));
              friend.setSex(dataObj.getString("sex"));
              friend.setAge(dataObj.getString("age"));
              ImageLoader.getInstance().displayImage(friend.getPortraitUri(), dynamic_head);
              tv_user_name.setText(friend.getName());
              // Only "0" swaps in the male background; any other value keeps the layout's default.
              if (friend.getSex().equals("0")){
                sex_linear.setBackgroundResource(R.drawable.community_post_list_man30_30);
              }

              tv_age.setText(friend.getAge());
              tv_send_time.setText(friend.getAddTime());
              tv_signed.setText(friend.getUserWords());
             JSONArray pics = dataObj.getJSONArray("pics");
              // Each entry of "pics" contributes its "src" string as one ImageItem, in server
              // order.
              for (int i=0;i<pics.length();i++){
                JSONObject jsonObject = (JSONObject) pics.opt(i);
                ImageItem item = new ImageItem();
                item.setImagePath(jsonObject.getString("src"));
                tempSelectBitmap.add(item);
              }
              // Column count follows the picture count: one picture gives 1 column, two give 2,
              // and three or more give 3, so five pictures lay out as 3 plus 2; with no pictures
              // the layout default is kept.
              if (tempSelectBitmap.size()==1){
                dynamic_gridview_more.setNumColumns(1);
              }else if (tempSelectBitmap.size()==2){
                dynamic_gridview_more.setNumColumns(2);
              }else if(tempSelectBitmap.size()>2){
                dynamic_gridview_more.setNumColumns(3);
              }
              // The list was filled in place, so notifying refreshes the grid; setting the adapter
              // again also resets the grid with the new column count.
              mAdapter.notifyDataSetChanged();
              dynamic_gridview_more.setAdapter(mAdapter);
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

        }
      }
    };


    @Override
    protected Boolean doInBackground(String... params) {
      try {
        HashMap<String, String> param = new HashMap<>();
        // The post id goes in the query string; the parameter map is left empty.
        DynamicDetailResult = NativeHttpUtil.get("https://api.example/api.php/Visitor/dynamicDetail?did="+ did, param);
        // Signals the main-thread handler only on success; on an exception the screen keeps its
        // empty views.
        dynamicDetailHandler.sendEmptyMessage(1);
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }

  }
  /**
   * Reads the activity's picture list directly, so its count and items always match
   * tempSelectBitmap.
   */
  class DynamicItemAdapter extends BaseAdapter {

    List<ImageItem> tempSelectBitmap;

    public DynamicItemAdapter(List<ImageItem> tempSelectBitmap) {
      this.tempSelectBitmap = tempSelectBitmap;
    }


    @Override
    public int getCount() {
      return tempSelectBitmap.size();
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      GridViewHolder holder;
      // Recycled views reuse the holder stored in their tag, avoiding repeated findViewById calls
      // while scrolling.
      if (convertView == null) {
        view = getLayoutInflater().inflate(R.layout.image_item, null);
        holder = new GridViewHolder();
        holder.item_grida_image = (ImageView) view.findViewById(R.id.item_grida_image);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (GridViewHolder) view.getTag();
      }
      // Applied on every bind, so recycled cells always show a white background.
      view.setBackgroundColor(getResources().getColor(R.color.white));
      // The image loader receives the same ImageView again on recycle, so the cell shows the
      // current position's picture.
      String url = tempSelectBitmap.get(position).getImagePath();
      ImageLoader.getInstance().displayImage(url, holder.item_grida_image);
      return view;
    }
  }
  /**
   * Caches the cell's image view so a recycled view can be rebound without another lookup.
   */
  class GridViewHolder {
    ImageView item_grida_image;
  }
  }
