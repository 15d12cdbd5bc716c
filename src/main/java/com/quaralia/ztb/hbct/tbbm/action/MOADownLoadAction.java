package com.quaralia.ztb.hbct.tbbm.action;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.frame.core.download.FrmDownLoadListener;
import com.quaralia.frame.core.download.FrmDownLoadManager;
import com.quaralia.frame.core.download.FrmDownLoadModel;
import com.quaralia.frame.core.io.FileOpenUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MOADownLoadAction
{
    public static final String TAG = "MOADownLoadAction";

    public static final String DOWNLOAD_TYPE_TODO = "fj";
    public static final String DOWNLOAD_TYPE_IM = "IM";
    public static final String DOWNLOAD_TYPE_MAIL = "MAIL";
    public static final String DOWNLOAD_TYPE_CLASSITFY = "CLASSITFY";
    public static final String DOWNLOAD_TYPE_NETDISK = "NETDISK";
    public Context context;
    /**
     * Reassigned from dbHelper at the start of each database method rather than opened once.
     */
    private SQLiteDatabase db;
    FrmDownLoadManager downLoadManager;
    FrmDBOpenHelper dbHelper;
    /**
     * Called from the download listener callbacks without a null check, so it must be set through
     * setlInterface before a download starts.
     */
    public loadingInterface lInterface;
    Class downloadClass;
    private Activity activity;
    /**
     * Formats percentages with exactly two decimals for getPercent.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public MOADownLoadAction(Context ctxt)
    {
        context = ctxt;
        downLoadManager = FrmDownLoadManager.getInstance(ctxt);
        dbHelper = FrmDBOpenHelper.getInstance();
    }

    public void setlInterface(loadingInterface lInterface)
    {
        this.lInterface = lInterface;
    }

    /**
     * Returns the id of the started download, or -1 when download is false and a usable local copy
     * already exists; in that case downloadFileIsExists has already opened that copy.
     */
    public long download(String url, String fileName, String type,
            boolean download)
    {
        long id = -1;
        if (download)
        {
            id = toDownload(url, fileName, type, false, download);
        }
        else
        {
            if (!downloadFileIsExists(url))
            {
                id = toDownload(url, fileName, type, false, download);
            }
        }
        return id;

    }

    /**
     * 后台静默下载
     */
    public long downloadInBackground(String url, String fileName, String type,
            boolean download)
    {
        long id = -1;
        if (download)
        {
            id = toDownload(url, fileName, type, true, download);
        }
        else
        {
            if (!downloadFileIsExists(url))
            {
                id = toDownload(url, fileName, type, true, download);
            }
        }
        return id;
    }

    /**
     * Builds a new model with status 1 and the given name, URL and type, starts it, then stores it
     * in the table and returns its DownLoadId.
     */
    long toDownload(String url, String fileName, String type,
            boolean isBackground, boolean download)
    {
        final FrmDownLoadModel model;
       
            model = new FrmDownLoadModel();

            // Only type fj gets a folder, attach/fj under the storage path; every other type keeps
            // an empty fileDir.
            String fileDir = "";
            if (DOWNLOAD_TYPE_TODO.equals(type))
            {
                fileDir = AppUtil.getStoragePath() + "/attach/fj";
            }
            model.Name = fileName;
            model.Url = url;
            model.Type = type;
            model.Status = 1;
            model.fileDir = fileDir;
       
        downLoadManager.downLoad(model, download);

        // The listener is registered after downLoad is called, on the manager obtained through
        // getInstance; its callbacks close over the model built in this call.
        downLoadManager.setDwonLoadListener(new FrmDownLoadListener()
        {

            @Override
            public void onPercent(long down_id, int finish_size, int total_size)
            {



            }

            @Override
            public void onPanse(long down_id)
            {

            }

            @Override
            public void onStart(long down_id, int size)
            {
				
           	 lInterface.showLoading();

            }

            @Override
            public void onError(long down_id, String erro)
            {
                 lInterface.hideLoading();
            }

            @Override
            public void onFinish(long down_id, String msg)
            {
              	 // LocalPath is never set in this class, so the file opened is whatever path the
              	 // model holds by the time onFinish runs.
              	 lInterface.hideLoading();
                 File file = new File(model.LocalPath);
                 FileOpenUtil.openFile(context, file);
                
            }
        });

        // Inserted after the download is started; addLocalBD may assign the DownLoadId that is
        // returned.
        addLocalBD(model);

        return model.DownLoadId;
    }

    public void pauseDownload(long downloadId)
    {
        downLoadManager.pauseDownload(downloadId);
    }

    public void contineDownload(long downloadId)
    {
        // Reloads the model from the table by id and hands it to the manager to resume; an unknown
        // id yields a model with default field values.
        FrmDownLoadModel m = getDownloadModelById(downloadId);
        downLoadManager.contineDownlaod(m);
    }

    /**
     * Reads the first row with this URL; returns true only when its LocalPath names an existing
     * file of nonzero length, and opens that file as a side effect.
     */
    public boolean downloadFileIsExists(String Url)
    {
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Url = ?";
        // A null Url is bound as the text null through String.valueOf.
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(Url) });
        FrmDownLoadModel m = new FrmDownLoadModel();
        if (c.moveToNext())
        {
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));
        }
        c.close();
        // An empty or missing LocalPath means no local copy, so false is returned.
        if (m.LocalPath != null && !"".equals(m.LocalPath))
        {
            File file = new File(m.LocalPath);
            Log.i("tracy", "file.length=" + file.length());
            if (file.exists() && file.length() != 0)
            {
                FileOpenUtil.openFile(context, file);
                return true;
            }

        }

        return false;
    }

    /**
     * Returns every row whose Status is not 4, correcting each row's status through
     * checkDownloadStatus before adding it.
     */
    public ArrayList<FrmDownLoadModel> getDownloadList()
    {
        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Status!=4";
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext())
        {
            FrmDownLoadModel m = new FrmDownLoadModel();
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));

            checkDownloadStatus(m);

            list.add(m);
        }
        c.close();

        return list;
    }

    /**
     * 校验进度是否准确
     */
    void checkDownloadStatus(FrmDownLoadModel m)
    {
        // Resets Status to 1, in the model and in the table, when the stored FileSize differs from
        // the file's current length and the manager has no running thread for this id. For example
        // FileSize 2048 with a 1024-byte file, or with a missing file whose length reads as 0,
        // resets the row.
        if (m.LocalPath != null)
        {
            File f = new File(m.LocalPath);

            if (!"".equals(m.FileSize) && f.length() != Integer.parseInt(m.FileSize) && !FrmDownLoadManager.getInstance(context).hasDownloadInThread(m.DownLoadId))
            {
                m.Status = 1;

                db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("Status", m.Status);
                // SQLite matches column names without regard to case, so DownloadId addresses the
                // DownLoadId column.
                int updateCount = db.update("Frame_DownLoad", cv, "DownloadId = ?",
                        new String[] { String.valueOf(m.DownLoadId) });
                Log.i("tracy", "updateCount=" + updateCount);
            }
        }
    }

    /**
     * Returns only rows of the given type whose Status is 4, without the status correction done in
     * getDownloadList.
     */
    public ArrayList<FrmDownLoadModel> getDownloadListByType(String type)
    {
        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Type = ? and Status=4";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(type) });
        while (c.moveToNext())
        {
            FrmDownLoadModel m = new FrmDownLoadModel();
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));

            list.add(m);
        }
        c.close();
        return list;
    }

    /**
     * Same as getDownloadListByType with an extra FileType filter; fileType is compared with the
     * labels produced by getFileType.
     */
    public ArrayList<FrmDownLoadModel> getDownloadListByTypeAndFileType(
            String type, String fileType)
    {
        ArrayList<FrmDownLoadModel> list = new ArrayList<FrmDownLoadModel>();
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Type = ? and FileType = ? and Status=4";
        Cursor c = db.rawQuery(sql,
                new String[] { String.valueOf(type), String.valueOf(fileType) });
        while (c.moveToNext())
        {
            FrmDownLoadModel m = new FrmDownLoadModel();
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));

            list.add(m);
        }
        c.close();
        return list;
    }

    /**
     * The numeric id is concatenated into the SQL; when no row matches, a fresh model with default
     * field values is returned rather than null.
     */
    public FrmDownLoadModel getDownloadModelById(long downloadId)
    {
        FrmDownLoadModel m = new FrmDownLoadModel();
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where DownloadId = "
                + downloadId;
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToNext())
        {
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));
        }
        c.close();
        return m;
    }

    /**
     * Unlike getDownloadModelById, returns null when no row has this URL; with several matches
     * only the first is used.
     */
    public FrmDownLoadModel getDownloadModelByUrl(String url)
    {
        FrmDownLoadModel m = null;
        db = dbHelper.getWritableDatabase();
        String sql = "select * from Frame_DownLoad where Url = ?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(url) });
        if (c.moveToNext())
        {
            m = new FrmDownLoadModel();
            m.DownLoadId = c.getLong(c.getColumnIndex("DownLoadId"));
            m.Status = c.getInt(c.getColumnIndex("Status"));
            m.Type = c.getString(c.getColumnIndex("Type"));
            m.FileSize = c.getString(c.getColumnIndex("FileSize"));
            m.LocalPath = c.getString(c.getColumnIndex("LocalPath"));
            m.Name = c.getString(c.getColumnIndex("Name"));
            m.Url = c.getString(c.getColumnIndex("Url"));
            m.fileDir = c.getString(c.getColumnIndex("FileDir"));
            m.FileType = c.getString(c.getColumnIndex("FileType"));
        }
        c.close();
        return m;
    }

    /**
     * Inserts a new row for the model and does not update an existing one. FileSize is stored as
     * an empty string when null, and FileType is recomputed from Name, which also updates the
     * model.
     */
    public void addLocalBD(FrmDownLoadModel model)
    {
        db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A missing id is replaced by the id of a new, never-started Thread object, which Java
        // guarantees to be positive.
        if (model.DownLoadId <= 0)
        {
            model.DownLoadId = new Thread().getId();
        }
        cv.put("DownLoadId", model.DownLoadId);
        cv.put("Name", model.Name);
        cv.put("Type", model.Type);
        cv.put("FileSize", model.FileSize == null ? "" : model.FileSize);
        cv.put("Status", model.Status);
        cv.put("LocalPath", model.LocalPath);
        cv.put("Url", model.Url);
        cv.put("FileDir", model.fileDir);
        model.FileType = getFileType(model.Name);
        cv.put("FileType", model.FileType);
        long count = db.insert("Frame_DownLoad", null, cv);

        Log.i(TAG, "insert size =" + count);
    }

    /**
     * Takes the text after the last dot and checks it against the office, photo, music and video
     * lists in that order, defaulting to FILE_TYPE_OTHER. report.docx gives docx; a name without a
     * dot is used whole, since lastIndexOf returns -1 and the substring starts at 0.
     */
    public String getFileType(String fileName)
    {
        String dotName = fileName.substring(fileName.lastIndexOf(".") + 1);
        String FileType = "FILE_TYPE_OTHER";

        if (FrmDownLoadModel.officeList.contains(dotName))
        {
            FileType = "FILE_TYPE_OFFICE";
        }
        else if (FrmDownLoadModel.photoList.contains(dotName))
        {
            FileType = "FILE_TYPE_PHOTO";
        }
        else if (FrmDownLoadModel.musicList.contains(dotName))
        {
            FileType = "FILE_TYPE_MUSIC";
        }
        else if (FrmDownLoadModel.videoList.contains(dotName))
        {
            FileType = "FILE_TYPE_VIDEO";
        }

        return FileType;
    }

    /**
     * Writes the new name and the model's current LocalPath to the row with the model's id; the
     * model's own Name field is left unchanged.
     */
    public void updateDownloadFileName(String newFileName, FrmDownLoadModel model)
    {
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("Name", newFileName);
        cv.put("LocalPath", model.LocalPath);

        int updateCount = db.update("Frame_DownLoad", cv, "DownloadId = ?",
                new String[] { String.valueOf(model.DownLoadId) });
        Log.i("tracy", "updateCount=" + updateCount);
    }

    /**
     * Removes only the table row; a downloaded file on disk stays.
     */
    void removeDownloadById(long id)
    {

        db = dbHelper.getWritableDatabase();
        int count = db.delete("Frame_DownLoad", "DownloadId = ?",
                new String[] { String.valueOf(id) });
        Log.i("tracy", "delete count=" + count);
    }

    public void delete(long id)
    {
        removeDownloadById(id);
    }

    /**
     * Returns downloadSize as a percentage of fileSize with two decimals, so 512 of 2048 gives
     * 25.00; a fileSize of 0 gives 0 instead of dividing by zero.
     */
    public String getPercent(int downloadSize, int fileSize)
    {
        String s;
        if (fileSize == 0)
        {
            s = "0";
        }
        else
        {
            float p = (downloadSize * 1.0f) / (fileSize * 1.0f) * 100;
            s = decimalFormat.format(p);
        }
        return s;
    }
    
    /**
     * Implemented by the caller to show and hide a loading indicator: showLoading runs on onStart,
     * hideLoading on onError and onFinish.
     */
    public interface loadingInterface
    {
        void showLoading();
        
        void hideLoading();
    }

}
