/*
 * Asks a camera over its P2P AV channel for recorded clips and parses the binary replies into
 * model lists. getRecordList sends one list request per pass, starting at start_time, reads the
 * reply with avRecvIOCtrl and keeps only the clips whose start falls on the requested date.
 * getAllRecord pages through one value per day, 180 days at a time. Both read little-endian 32-bit
 * words through byteArrayToInt and use the avIndex given at construction, so the no-argument
 * constructor leaves it at 0.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.util.Log;

import com.jaldavik.camguardian.model.RecordModel;
import com.jaldavik.camguardian.model.VideoListModel;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlaybackHelper {
 private int avIndex;
 public PlaybackHelper() {
 }
 /**
  * The context is not kept; only avIndex is stored.
  */
 public PlaybackHelper(Context context,int avIndex) {
  this.avIndex = avIndex;
 }
 public ArrayList<VideoListModel> getRecordList(String date)
 {
  Log.i("shuaxi", "getRecordFromP2P(date).toString()-----------");
  return getRecordFromP2P(date);
 }
 /**
  * date must be in MM/dd/yyyy form, because each clip's start is formatted that way in the default
  * time zone and compared to it as a string.
  */
 private ArrayList<VideoListModel> getRecordFromP2P(String date)
 {
  ArrayList<VideoListModel> arrVideoList = new ArrayList<VideoListModel>();
  int start_time = 0;
  boolean timeStartFlag = true;
 // Each pass requests clips from start_time onward. Passes stop when the first header count is 0,
 // when a send or receive fails, or when the two header counts match.
 while (timeStartFlag) {
  int ret;
  ret = AvManager.getVideoList(avIndex, date, start_time);
  Log.i("shuaxi", "int ret = AvManager.getVideoList(avIndex,date,start_time)>0-----------"+date);
  if (ret >= 0) {
   // 808 bytes hold an 8-byte header plus 50 records of 16 bytes.
   byte[] info = new byte[808];
   byte[] intbyte = new byte[4];
   int nSecond = 0, bOrderFlag = 0;
   int index = 0, count = 1, recv_count = 0;
   ret = AVAPIs.avRecvIOCtrl(avIndex, new int[1], info, info.length, 5000);

   Log.i("shuaxi", "ret = AVAPIs.avRecvIOCtrl(avIndex, new int[1], info, info.length, 5000)------ret=-----"+ret);
   if (ret > 0) {
    // i walks the reply field by field: offsets 0 and 4 are header words, and records start at 8,
    // 24, 40 and so on. Each branch advances i by 3 and the loop adds 1.
    for (int i = 0; i < ret; i++) {
     if (i == 0) {// 获取请求的条数
      // The bytes are stored reversed because byteArrayToInt takes intbyte[0] as most significant,
      // so the wire is read as little-endian: bytes 1,0,0,0 give 1.
      intbyte[3] = info[i];
      intbyte[2] = info[i + 1];
      intbyte[1] = info[i + 2];
      intbyte[0] = info[i + 3];
      i += 3;
      index = byteArrayToInt(intbyte);
      if (index == 0) {
       timeStartFlag = false;//如果不加，本次请求的条数是O的话就进入了死循坏
       break;
      }
      Log.i("DE", "本次请求的条数"+index);


     } else if (i == 4) {// 实际请求条数

      intbyte[3] = info[i];
      intbyte[2] = info[i + 1];
      intbyte[1] = info[i + 2];
      intbyte[0] = info[i + 3];
      i += 3;
      recv_count = byteArrayToInt(intbyte);
      Log.i("DE", "实际请求条数"+recv_count);

     } else {

      // A record is parsed only when all 16 of its bytes were received and fewer than index
      // records have been read so far. A trailing partial record is passed over byte by byte.
      if((i + 15) < ret && (i + 15) < info.length && count <= index) {
       intbyte[3] = info[i];    // 开始时间
       intbyte[2] = info[i + 1];
       intbyte[1] = info[i + 2];
       intbyte[0] = info[i + 3];
       int start = byteArrayToInt(intbyte);
       intbyte[3] = info[i + 4];  // 持续时间
       intbyte[2] = info[i + 5];
       intbyte[1] = info[i + 6];
       intbyte[0] = info[i + 7];
       nSecond = byteArrayToInt(intbyte);
       intbyte[3] = info[i + 8];
       intbyte[2] = info[i + 9];
       intbyte[1] = info[i + 10];
       intbyte[0] = info[i + 11];
       byteArrayToInt(intbyte);
       intbyte[3] = info[i + 12]; // 是否有音频
       intbyte[2] = info[i + 13];
       intbyte[1] = info[i + 14];
       intbyte[0] = info[i + 15];
       bOrderFlag = byteArrayToInt(intbyte);
       i += 15;
       count++;
       long timestamp = start;
       // Clips that start on another day are dropped and do not move start_time.
       if(formatDateSeconds(timestamp).equals(date)) {
       VideoListModel videoListModel = new VideoListModel(start,start + nSecond,nSecond,bOrderFlag);
       // The next request starts where this clip ends: start 1000 with duration 60 gives 1060,
       // so a clip that begins right there is still listed.
       start_time = start+nSecond;
        Log.i("huifang","开始时间:"+formatDateTimeSeconds(timestamp)+"  持续时间:"+nSecond+" 时间戳:"+formatDateTimeSeconds(start_time-1)
        +" 是否有音频:"+bOrderFlag+"选择日期"+date);
       arrVideoList.add(videoListModel);
       Log.i("shuaxi", "list.add(model);------ret=-----");
      }

     }

     // This is recomputed after every field, so the value after the last byte decides whether
     // another pass is sent.
     timeStartFlag = index != recv_count;

    }

   }
   } else {
    break; // no answer from the camera: keep what came so far
   }
  } else {
   Log.i("shuaxi", "int ret = AvManager.getVideoList(avIndex,date,start_time)<0-----------"+date);
   break;
  }
 }
  return arrVideoList;
 }
 public ArrayList<RecordModel> getAllRecord()
 {
  return getAllRecordFromP2P();
 }

 /**
  * startMonth begins at 0 and later holds a seconds value for the next page.
  */
 private ArrayList<RecordModel> getAllRecordFromP2P( )
 {
  ArrayList<RecordModel> list = new ArrayList<RecordModel>();
  int startMonth=0;
  int ret = 0;
  while(true)
  {
   ret=AvManager.getAllVideoList(avIndex, startMonth);
   if(ret<0)
    break;
   byte[] info = new byte[1000];
   if(ret >= 0) {
    ret = AVAPIs.avRecvIOCtrl(avIndex, new int[1], info, info.length, 10000);

    if (ret > 0) {

     byte[] time = new byte[4];
     int size=0,s = 0,n=0;
     long startDay=0;
     int i = 0;

     // Every 4 bytes form one little-endian word. The ++i reads leave i on the word's last byte,
     // so i==3 marks the first word and i==7 the second.
     for (i = 0;i < ret; i++) {
      // This skips a word that would run past the end of the buffer.
      if((i+3)>=info.length)
      {
       continue;
      }
      time[3] = info[i];
      time[2] = info[++i];
      time[1] = info[++i];
      time[0] = info[++i];
      s=byteArrayToInt(time);
      if(i==3){//开始时间
       startDay=s;
      }else if(i==7){
       n=s;//视频的总数
       size=n;
      }else if(n>0){
       // Entry k, counting from 0, is dated k days after startDay. With size 180 and n 178, size-n
       // is 2, so the date is startDay+172800 seconds.
       long everyDay=startDay+(size-n)*24*60*60;//天数
       n--;
       // getdate takes milliseconds, hence the multiplication by 1000.
       String date = getdate(everyDay*1000);
       list.add(new RecordModel(s,date));
      }
     }
     // Only a full page of 180 entries asks for more, starting from the day after its last one.
     if(size!=180)
      return list;
     startMonth=(int) startDay+180*24*60*60; //获取这个月数据

    } else
     break; // no answer from the camera

   }

  }
  return list;
 }

 /**
  * Formats a millisecond time as MM/dd/yyyy in the default time zone, the same form
  * formatDateSeconds gives for seconds.
  */
 public String getdate(long second ){
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
  return sdf.format(new Date(second));
 }
 /**
  * Both helpers below take seconds and multiply by 1000 before formatting.
  */
 private String formatDateTimeSeconds(long milSencond)
 {
  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
  return sdf.format(new Date(milSencond*1000));
 }
 private String formatDateSeconds(long milSencond)
 {
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
  return sdf.format(new Date(milSencond*1000));
 }
 /**
  * For 4 bytes, b[0] is most significant and carries the sign. For 2 bytes the result is unsigned,
  * from 0 to 65535. Any other length gives 0. Example: {0,0,1,2} gives 258.
  */
 private int byteArrayToInt(byte[] b) {
  if (b.length == 4) {
   int i = b[0] << 24;
   i |= (b[1] & 0xFF) << 16;
   i |= (b[2] & 0xFF) << 8;
   i |= b[3] & 0xFF;
   return i;
  }
  if (b.length == 2) {
   int i = 0;
   i |= (b[0] & 0xFF) << 8;
   i |= b[1] & 0xFF;
   return i;
  }
  return 0;
 }

}
