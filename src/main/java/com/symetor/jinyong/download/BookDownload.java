/*
 * Downloads a book that arrives as one or more archive parts, joins the parts into one zip,
 * extracts it into a hidden folder under the app's external cache, and repacks that folder as an
 * .epub. If patch URLs are given, it then downloads and extracts them over the same folder the
 * same way and repacks again. Progress for each book id is kept in a static map shared by all
 * instances and read through getDownload: 0 to 100 is a percent, 9999 is failure, 1000 is finished
 * and -1 is unknown. A listener set with setOnBookDownloadListener receives "start", "progress",
 * "timeout" and "end" events. All network and file work runs on the calling thread.
 */
package com.symetor.jinyong.download;

import android.content.Context;
import android.util.Log;

import com.symetor.jinyong.JsonPref;
import com.symetor.jinyong.other.Save;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FilenameUtils;

public class BookDownload {
    /**
     * index is a percent as text; msg is either "x.xxMB/y.yyMB" or "N%"; status is one of start,
     * progress, timeout or end.
     */
    public interface OnBookDownloadListener {
        void onData(String index, String msg, String bookId, String status);
    }
     /**
      * Connect and read timeout in milliseconds, set on every URLConnection opened here.
      */
     int timeout=10000;
    private OnBookDownloadListener bookDownloadListener = null;
    /**
     * Static map shared by every instance. The constructor replaces it, so building a new
     * BookDownload drops the progress of all books.
     */
    static HashMap<String, Integer> downlaod_progress;
    /**
     * Names of applied patches for the current book, rebuilt from the stored preference list
     * before each patch is added.
     */
    ArrayList<String> patch;
    /**
     * Unknown ids give -1. A BookDownload must have been constructed first, because the map is
     * only created in the constructor.
     */
    public static int getDownload(String id){
        if(downlaod_progress.get(id)==null)return -1;
        return downlaod_progress.get(id);
    }
    public BookDownload() {
        downlaod_progress= new HashMap<>();
    }
    /**
     * Stores -1, which getDownload also returns for an id it has never seen.
     */
    public static void setDownload(String id){
        downlaod_progress.put(id,-1);
    }
  /**
   * Runs in four stages: download the parts, merge them into one zip, extract it, and zip the
   * folder to <name>.epub. The optional patch stage follows. Any exception that reaches the outer
   * catch sets 9999 and sends a timeout event.
   */
  public void  startDownload(Context context, String[]Url_path,String[]patch_path,String name,String keyPassCode,String book_id){
          downlaod_progress.put(book_id,0);
          String destinationPath=context.getExternalCacheDir() + "/dpa";
          File f=new File(destinationPath);
          if(!f.exists()){
            f.mkdir();
          }
          try {
          String path = context.getExternalCacheDir() + "/dpa";
          File file = new File(path);
          if (Url_path != null) {
              long fileSize=0;
              String file_path=file+"/book_"+book_id;

              // This first pass only sums Content-Length to get a total for percentages.
              // getContentLength gives -1 when the length is unknown, which lowers the sum.
              for(int i=0;i<Url_path.length;i++){

                    if(bookDownloadListener!=null){
                        bookDownloadListener.onData("0","",book_id,"start");
                        downlaod_progress.put(book_id,0);
                    }
                  // Every URL is forced to https before it is opened.
                  String http_url = Url_path[i].replace("http://","https://");
                  URL url = new URL(http_url);
                  URLConnection conn = url.openConnection();
                  conn.setConnectTimeout(timeout);
                  conn.setReadTimeout(timeout);
                  conn.connect();
                   fileSize=conn.getContentLength()+fileSize;

              }
              // A total under 500000 bytes is treated as unknown and replaced by 9,000,000 bytes
              // per part, so 3 parts give 27,000,000.
              if(fileSize<500000){
                  fileSize=9000000*Url_path.length;
              }


              // Resume scan. file_no ends as the highest index i greater than 0 for which
              // book_<id>_<i> exists. With parts 0 and 1 on disk, file_no is 1 and part 1 is
              // fetched again, since it may be partial. With only part 0 on disk, everything
              // starts over.
              String list[] = file.list();
              int file_no=0;
              if(list!=null) {
                  for (int i = 0; i < Url_path.length; i++) {
                      for (int j = 0; j < list.length; j++) {
                          if (list[j].equals("book_" + book_id + "_" + i)) {
                               if(file_no<i){
                                  file_no=i;
                                  break;
                              }
                              break;
                          }
                      }
                  }
              }
              long startIndex=0;
              int total=0;
              // Earlier parts are assumed to be 9,000,000 bytes each. For example, file_no 2 with
              // a total of 27,000,000 gives startIndex 18,000,000 and a starting total of 66%.
              if(file_no!=0){
                  startIndex=9000000* file_no;
                  total=(int) (100* startIndex /fileSize);
              }
              for(int j=file_no;j<Url_path.length;j++) {
                  try {
                  String file_path_temp = file_path + "_" + j;
                  // Opening the stream truncates any partial part file left by an earlier attempt.
                  FileOutputStream fOut = new FileOutputStream(file_path_temp);
                  String http_url = Url_path[j].replace("http://","https://");
                  URL url = new URL(http_url);
                  URLConnection conn = url.openConnection();
                  conn.setConnectTimeout(timeout);
                  conn.setReadTimeout(timeout);
                  conn.connect();
                  InputStream is = url.openStream(); // throws an IOException
                  byte[] buffer = new byte[512*1024];
                  int len;
                  long totalReadCount = 0;
                  int re = 0;
                  while ((len = is.read(buffer)) != -1) {
                      totalReadCount += len;
                      startIndex +=len;
                      // The percent is this part's bytes over the whole total, plus the percent
                      // reached by earlier parts, capped at 100.
                      re=(int)(100*totalReadCount/fileSize);
                      re=re+total;
                      if(re>100)re=100;
                      if(bookDownloadListener!=null) {
                          // Bytes are shown as MB with two decimals. For 5,242,880 bytes, the
                          // integer division by 10240 gives 512, and 512/100f gives "5.12MB".
                          String mbData=((int)startIndex/10240/100f)+"MB/"+((int)(fileSize)/10240/100f)+"MB";
                          bookDownloadListener.onData(re+"",mbData,book_id,"progress");
                          downlaod_progress.put(book_id,re);
                      }
                      fOut.write(buffer, 0, len);

                  }
                  fOut.flush();
                  is.close();
                  fOut.close();
                  // Carries the percent reached so far as the offset for the next part.
                  total=re;
                  } catch (Exception ex) {
                      Log.d("debug_sam", "catch 4:: " + ex);
                      if (bookDownloadListener != null) {
                          bookDownloadListener.onData("0", "0", book_id, "timeout");
                          downlaod_progress.put(book_id, 9999);
                      }
                      downlaod_progress.put(book_id, 9999);
                      return;
                  }
              }


              // close the output stream when complete //
              //开始解壓縮 f.e.get 1.z to 1.z_1...如果有分割檔案
              String zipFilePath = file+"/book_"+book_id;

              // Merge progress starts again from 0. merged holds the percent reached at the end of
              // the previous part.
              int merged=0;
              FileOutputStream fOut = new FileOutputStream(zipFilePath);
              for(int number=0;number<Url_path.length;number++){
                      FileInputStream fIn = new FileInputStream(file+"/book_"+book_id+"_"+number);
                      byte[] buffer1 = new byte[512 * 1024];
                      int len;
                      long currentLen = 0;
                      int last = 0;
                      while ((len = fIn.read(buffer1)) != -1) {
                          currentLen += len;
                          // For example, with merged at 33, a part that has copied half of a third
                          // of the total reports 33 + 16 = 49.
                          last = merged + (int) (100 * currentLen / fileSize);

                          if (bookDownloadListener != null) {
                              bookDownloadListener.onData(last + "", last + "%", book_id, "progress");
                              downlaod_progress.put(book_id, last);
                          }
                          fOut.write(buffer1, 0, len);
                      }
                      System.gc();
                      fIn.close();
                      merged = last;
              }
              fOut.flush(); // Not really required
              fOut.close(); // do not forget to close the stream

                  String path2 = context.getExternalCacheDir() + "/dpa/book_" + book_id;
                  File file2 = new File(path2);

                  ZipFile zipFile = null;

                  try {
                      // The password is only applied when the archive reports that it is
                      // encrypted.
                      zipFile = new ZipFile(file2);
                      if (zipFile.isEncrypted()) {
                          zipFile.setPassword(keyPassCode);
                      }
                      List<FileHeader> zipList = zipFile.getFileHeaders();

                      for (int i = 0; i < zipList.size(); i++) {
                          try {
                              FileHeader fileHeader = zipList.get(i);
                              // The book is extracted to <cache>/.<name>/.<name>. The zip and
                              // index steps below use this same folder.
                              String extractDir = context.getExternalCacheDir() + "/." + name+"/."+name;
                              // Entries whose name ends in ":encryptable" are skipped. So is any
                              // entry whose path would resolve outside extractDir.
                              if(!fileHeader.getFileName().endsWith(":encryptable") && isInsideFolder(extractDir, fileHeader.getFileName())){
                                  zipFile.extractFile(fileHeader, extractDir);
                              }
                          } catch (ZipException ex) {
                              Log.d("debug_sam", "catch 5:: " + ex);
                              // An entry that can't be read leaves no whole book.
                              throw ex;
                          }
                          // Extraction progress is entries done over entries in total. For
                          // example, 3 of 8 gives 37.
                          int re = (int) (((float) (i + 1) / zipList.size()) * 100);
                          if (bookDownloadListener != null) {
                              final String rr = re + "";
                              bookDownloadListener.onData(rr, rr + "%", book_id, "progress");
                              downlaod_progress.put(book_id, re);
                          }
                      }
                  } catch (Exception ex) {
                      Log.d("debug_sam", "catch 6:: " + ex);
                      // A corrupt archive or a wrong password fails the download; the parts stay.
                      throw ex;
                  }
              // Removes every file in dpa whose name contains book_<id>, both the parts and the
              // merged zip.
              String destinationPath2=context.getExternalCacheDir() + "/dpa";
              File destination=new File(destinationPath2);
              File[] files=destination.listFiles();
              if(files!=null){
              for(int j=0;j<files.length;j++)
              {
                  if (files[j].getName().contains("book_" + book_id))
                      files[j].delete();
              }
              }
              String tobeZipDirectorPath=context.getExternalCacheDir() + "/."+name+"/."+name;
              String zipFileFullPath=context.getExternalCacheDir()+"/"+name+".epub";
              // With the flag set to true, the .<name> folder itself becomes the root entry of the
              // .epub.
              zip(tobeZipDirectorPath,zipFileFullPath,true);
              // Writes the text "e" through Save to the book's index/encrypt_index file.
              Save.saveTextToFile(context.getExternalCacheDir() + "/." + name+"/index/encrypt_index","e");
          }
          // Patching and the finished state 1000 happen with or without a listener; the "end"
          // event goes to one that is set.
          {
              // Patch parts are saved as patch_bk_<id>_<j> in dpa.
              String file_path="patch_bk_"+book_id;
              Log.d("debug_sam", "patchList::"+"--- display here ---");
              if(patch_path!=null&&patch_path.length>=1) {
              int fileSize=0;
                  patch= new ArrayList<>();

              for(int i=0;i<patch_path.length;i++){
                  String http_url = patch_path[i].replace("http://","https://");
                  URL url = new URL(http_url);
                  URLConnection conn = url.openConnection();
                  conn.setConnectTimeout(timeout);
                  conn.setReadTimeout(timeout);
                  conn.connect();
                  fileSize=conn.getContentLength()+fileSize;
              }
              if(fileSize<500000){
                  fileSize=9000000*patch_path.length;
              }



              // Same resume scan as for the book parts. Here it only sets the starting progress
              // offset.
              String list[] = file.list();
              int file_no=0;
              if(list!=null) {
                  for (int i = 0; i < patch_path.length; i++) {
                      for (int j = 0; j < list.length; j++) {
                          if (list[j].equals(file_path + "_" + i)) {
                              if(file_no<i){
                                  file_no=i;
                                  break;
                              }
                              break;
                          }
                      }
                  }
              }
              long startIndex=0;
              int total=0;
              if(file_no!=0){
                  startIndex=9000000* file_no;
                  total=(int) (100* startIndex /fileSize);
              }
                  // every patch part is downloaded again, only the progress offset uses file_no
                  for(int j=0;j<patch_path.length;j++) {
                          try {
                              String file_path_temp = file + "/" + file_path + "_" + j;
                              FileOutputStream fOut = new FileOutputStream(file_path_temp);

                              String http_url = patch_path[j].replace("http://","https://");
                              URL url = new URL(http_url);
                              URLConnection conn = url.openConnection();
                              conn.setConnectTimeout(timeout);
                              conn.setReadTimeout(timeout);
                              conn.connect();
                              InputStream is = url.openStream(); // throws an IOException
                              byte[] buffer = new byte[512 * 1024];
                              int len;
                              long totalReadCount = 0;
                              int re = 0;

                              while ((len = is.read(buffer)) != -1) {
                                  totalReadCount += len;
                                  startIndex += len;
                                  re = (int) (100 * totalReadCount / fileSize);
                                  re = re + total;
                                  if (re > 100) re = 100;

                                  if (bookDownloadListener != null) {
                                      String mbData = ((int) startIndex / 10240 / 100f) + "MB/" + ((int) (fileSize) / 10240 / 100f) + "MB";

                                      bookDownloadListener.onData(re + "", mbData, book_id, "progress");
                                      downlaod_progress.put(book_id, re);
                                  }
                                  fOut.write(buffer, 0, len);

                              }

                              // close the output stream when complete //
                              fOut.flush();
                              is.close();
                              fOut.close();
                              total = re;

                          } catch (Exception ex) {
                              Log.d("debug_sam", "catch 7:: " + ex);
                              if (bookDownloadListener != null) {
                                  bookDownloadListener.onData("0", "0", book_id, "timeout");
                                  downlaod_progress.put(book_id, 9999);
                              }
                              downlaod_progress.put(book_id, 9999);
                              return;
                          }
                  }
          // Each patch part is a separate zip, extracted over the book folder. Its entries
          // overwrite files of the same name.
          for(int i=0;i<patch_path.length;i++) {
              String path3 = context.getExternalCacheDir() + "/dpa/" + file_path + "_" + i;
              File file3 = new File(path3);
              try {
                  ZipFile zipFile = new ZipFile(file3);
                  if (zipFile.isEncrypted()) {
                      zipFile.setPassword(keyPassCode);
                  }
                  List<FileHeader> zipList = zipFile.getFileHeaders();
                  for (int j = 0; j < zipList.size(); j++) {
                      try {
                          FileHeader fileHeader = zipList.get(j);
                          String extractDir = context.getExternalCacheDir() + "/." + name+"/."+name;
                          if(!fileHeader.getFileName().endsWith(":encryptable") && isInsideFolder(extractDir, fileHeader.getFileName())){
                              zipFile.extractFile(fileHeader, extractDir);
                              Log.d("debug_sam", "unzip " + patch_path[i].substring(patch_path[i].lastIndexOf('/') + 1)+" - "+fileHeader.getFileName()+" - "+context.getExternalCacheDir() + "/." + name+"/."+name);
                          }
                      } catch (ZipException ex) {
                          Log.d("debug_sam", "catch 8:: " + ex);
                          // An entry that can't be read leaves the patch unapplied.
                          throw ex;
                      }
                      int re = (int) (((float) (j + 1) / zipList.size()) * 100);
                      if (bookDownloadListener != null) {
                          final String rr = re + "";
                          bookDownloadListener.onData(rr, rr + "%", book_id, "progress");
                          downlaod_progress.put(book_id, re);
                      }
                  }

                  // The patch's base name is appended to the list stored under patch_<id>. For
                  // example, ".../fix2.zip" is recorded as "fix2". This only happens after every
                  // entry of that patch has extracted.
                  String url_name = FilenameUtils.getBaseName(patch_path[i]);
                  ArrayList<String> stringArrayPref = JsonPref.getStringArrayPref(context, "patch_" + book_id);
                  patch =new ArrayList<>(stringArrayPref);
                  patch.add(url_name);
                  Log.d("debug_sam","download_patch bookid::"+ book_id +"," + Arrays.toString(patch.toArray()) );
                  JsonPref.setStringArrayPref(context, "patch_" + book_id, patch);

              } catch (Exception ex) {
                  Log.d("debug_sam", "catch 1:: " + ex);
                  // A patch that can't be applied fails the download.
                  throw ex;
              }
          }
          // Removes the patch part files, matched by name containing patch_bk_<id>.
          String destinationPath3=context.getExternalCacheDir() + "/dpa";
          File destination3=new File(destinationPath3);
          File[] files3=destination3.listFiles();
          if(files3!=null){
          for(int j=0;j<files3.length;j++)
          {
              if (files3[j].getName().contains("patch_bk_" + book_id))
                  files3[j].delete();
          }
          }
              String tobeZipDirectorPath=context.getExternalCacheDir() + "/."+name+"/."+name;
              String zipFileFullPath=context.getExternalCacheDir()+"/"+name+".epub";
              // The old .epub is deleted first, so the new archive is built from scratch instead
              // of being added onto the old file.
              File tmp=new File(zipFileFullPath);
              tmp.delete();
              zip(tobeZipDirectorPath,zipFileFullPath,true);
              }
              if (bookDownloadListener != null)
                  bookDownloadListener.onData("100","",book_id,"end");
              // 1000 marks the book as finished and ready.
              downlaod_progress.put(book_id,1000);

          }
      } catch (Exception ex) {
          Log.d("debug_sam", "catch 2:: " + ex);
          if (bookDownloadListener != null) {
              bookDownloadListener.onData("0", "0", book_id, "timeout");
          }
          downlaod_progress.put(book_id,9999);
      }
  }


    public void setOnBookDownloadListener(OnBookDownloadListener bookDownloadListener) {
        this.bookDownloadListener = bookDownloadListener;
    }

    public OnBookDownloadListener getOnBookDownloadListener() {
        return bookDownloadListener;
    }

    /**
     * Both paths are made canonical, which resolves "..". For example, under base /c/.b/.b the
     * entry "../x" becomes /c/.b/x, which lacks the "/c/.b/.b/" prefix and gives false. The added
     * separator stops a sibling such as /c/.b/.bX from matching. An IOException gives false, so
     * that entry is skipped.
     */
    private static boolean isInsideFolder(String folder, String entryName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, entryName).getCanonicalFile();
            return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


 /**
  * Returns the path of the written archive, or null on a ZipException.
  */
 public static String zip(String sourcePath, String destinationPath, boolean createParentFolderInTheZip) {
        File sourceFile = new File(sourcePath);
        String destinationFullPath = buildDestinationZipFilePath(sourceFile, destinationPath);
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // set compression level

        try {
            ZipFile zipFile = new ZipFile(destinationFullPath);
            // A directory is added either as a folder, when the flag is true, or as its direct
            // children placed at the top level. A plain file is added alone.
            if (sourceFile.isDirectory()) {
                if (createParentFolderInTheZip) {
                    zipFile.addFolder(sourceFile, parameters);
                }  else {
                    File[] filesArray = sourceFile.listFiles();
                    ArrayList<File> fileList = new ArrayList<>();
                    Collections.addAll(fileList, filesArray);
                    zipFile.addFiles(fileList, parameters);
                }
            }   else {
                zipFile.addFile(sourceFile, parameters);
            }
        } catch (ZipException zipException) {
            Log.d("debug_sam", "catch 3:: " + zipException);
            zipException.printStackTrace();
            return null;
        }
        return destinationFullPath;
    }
     private static String buildDestinationZipFilePath(File sourceFile, String destinationPath) {
        createDestDirectoryIfNecessary(destinationPath);
        // Only a destination ending in a separator is completed with a file name. For source dir
        // ".book" and destination "/out/", the result is "/out/.book.epub". For file "a.txt", the
        // name becomes "a.epub".
        if (destinationPath.endsWith(File.separator)) {
            String fileName = sourceFile.isDirectory() ? sourceFile.getName() : sourceFile.getName().
                    substring(0, sourceFile.getName().lastIndexOf("."));
            destinationPath += fileName + ".epub";
        }
        return destinationPath;
    }
     /**
      * Creates the folder that will hold the archive: the path itself when it ends in a separator,
      * otherwise everything before the last separator. For example, "/cache/n.epub" gives
      * "/cache".
      */
     private static void createDestDirectoryIfNecessary(String destinationPath) {
        File outputFile = null;
        if (destinationPath.endsWith(File.separator)) {
            outputFile = new File(destinationPath);
        }   else {
            outputFile = new File(destinationPath.substring(0, destinationPath.lastIndexOf(File.separator)));
        }
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
    }
}
