/*
 * Collects the source paths to archive, from the "scrPaths" intent extra or a sticky EventBus
 * event, and lets the user pick the format, output name, password and volume split before handing
 * everything to ArchiverManager. The destination is shown as the DEFAULT_PATH label, and every
 * method that builds a real path swaps that prefix for FileUtil.getMyDocument() plus
 * NewFileFragment.filePaths[1]. The static fields srcFiles, isCancel and destpath are shared with
 * other screens: onRestart reads destpath and isCancel when the user comes back. Before archiving,
 * sources with the same name are renamed on disk, and onEndArchiver renames them back. After a
 * successful run it saves history, records that the free use is spent, and opens the destination
 * folder.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.adapter.SelectVolumeAdapter;
import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.dao.FilePathInfo;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.dao.UnVipBean;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fragment.NewFileFragment;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.pay.PayManager;
import com.file.fileManage.utils.CompressMessageEvent;
import com.file.fileManage.utils.ScreenUtils;
import com.file.fileManage.utils.VolumeFileNameFilter;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.SetPwdDialog;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import ru.zdevs.add.R;

/**
 * 压缩设置界面
 */
public class CompressSettingActivity extends BaseActivity {
    /**
     * Keyed by the last path segment with its leading slash, e.g. "/a.txt". It is rebuilt by every
     * doCompress call and read again in onEndArchiver to undo the temporary renames.
     */
    private Map<String,List<FilePathInfo>> srcMap;
    /**
     * Display label kept in et_des_path. checkName, editFileName and doCompress each replace this
     * prefix with the real documents folder before touching the file system.
     */
    private static final String DEFAULT_PATH = "手机：/我的压缩包";
    private Button btn_scan;
    private Button btn_choose;
    private Button btn_set_psd;
    private Button btn_cancel;
    private Button btn_confirm;
    private Button btn_edit;
    private SimpleToolbar toolBar;

    private EditText et_des_path;
    private TextView et_src_name;
    private AlertDialog dialog;
    /**
     * Starts as "zip" in init and changes only through the radio group listener. It is passed to
     * the archiver and used as the extension in editFileName.
     */
    private String type;//压缩类型
    /**
     * Static, so it outlives this instance. It is reset in init and set by
     * processDeleteWaitCompressFile when the list is cleared. onRestart finishes the screen when
     * it finds it true.
     */
    public static boolean isCancel = false;//是否需要取消界面
    /**
     * Starts at 1, so the first name clash in checkName yields suffix "_2". It is not reset when a
     * new source list arrives, so later clashes keep counting upward.
     */
    int nameIndex = 1;
    /**
     * Static list of absolute source paths. init recreates it and onDestroy sets it to null.
     * During a compression its entries may point at temporary renamed paths until onEndArchiver
     * restores them.
     */
    public static ArrayList<String> srcFiles;
    String[] scrPaths;//多个路径 分享进入
    /**
     * Static destination display path, read only in onRestart. When it is null or empty, the field
     * falls back to DEFAULT_PATH.
     */
    public static String destpath;
    public static String compress_name = "1111";
    /**
     * Passed to the archiver as is. An empty string is sent when no password was confirmed, and
     * cancelling the dialog resets it to empty.
     */
    private String passsword = "";
    private HorizontalScrollView mNameHorizontalScrollView;
    private RadioGroup mRadioGroup;
    /**
     * Replaced wholesale by processDeleteWaitCompressFile. doCompress rewrites its entries in
     * place into paths relative to a source's parent, and btn_scan passes the list on to
     * WaitCompressActivity.
     */
    private ArrayList<String> excludeList;

    private String[] mVolumeUnitArray;
    private String[] mVolumeSizeArray;
    private int mVolumeUnitPosition;
    private int mVolumeSizePosition;
    private TextView mTvVolumeSize;
    private TextView mTvVolumeUnit;
    private PopupWindow mVolumeSizePopupWindow;
    private PopupWindow mVolumeUnitPopupWindow;

    @Override
    public void init() {
        srcMap = new HashMap<>();

        mVolumeUnitArray = getResources().getStringArray(R.array.volume_unit_array);
        mVolumeSizeArray = getResources().getStringArray(R.array.volume_size_array);
        // The unit starts at the third entry of volume_unit_array. The size position stays 0,
        // which getVolumeSize maps to 0, so no splitting happens until a size is picked.
        mVolumeUnitPosition = 2;

        mTvVolumeSize = findViewById(R.id.tv_volume_size);
        mTvVolumeUnit = findViewById(R.id.tv_volume_unit);
        mTvVolumeSize.setOnClickListener(this);
        mTvVolumeUnit.setOnClickListener(this);

        mNameHorizontalScrollView = findViewById(R.id.name_scrollview);
        btn_scan = findViewById(R.id.btn_scan);
        btn_choose = findViewById(R.id.btn_choose);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_set_psd = findViewById(R.id.btn_set_psd);
        btn_edit = findViewById(R.id.btn_edit);

        mRadioGroup = findViewById(R.id.rg);

        et_des_path = findViewById(R.id.et_des_path);
        et_src_name = findViewById(R.id.et_src_name);
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("压缩文件设置");


        adControl = new ADControl();

        btn_scan.setOnClickListener(this);
        btn_choose.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_set_psd.setOnClickListener(this);
        toolBar.setBackClickListener(this);
        btn_edit.setOnClickListener(this);

        srcFiles = new ArrayList<>();
        isCancel = false;
        // May be null. In that case the name stays blank until a TransactionDataMessageEvent
        // supplies the paths.
        scrPaths = getIntent().getStringArrayExtra("scrPaths");
        et_des_path.setText(DEFAULT_PATH);
        if (scrPaths != null) {
            // The name is the first source's file name without its last extension, plus the
            // checked format's suffix. For example, "/sdcard/photo.jpg" with rb3 checked gives
            // "photo.zip", and with nothing checked it gives just "photo".
            et_src_name.setText(getName(FileUtil.getNameFromFilepath(scrPaths[0])) + getCompressSuffix());
        }
        // The scroll is posted 100 ms later so it runs once the name has been laid out. Scrolling
        // right keeps the end of a long name, with its extension, in view.
        mNameHorizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNameHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        },100);

        if (scrPaths != null) {
            for (String path : scrPaths) {
                srcFiles.add(path);
            }
        }
        // Set directly because the checked-change listener fires only on a change, not for the
        // initial state.
        type = "zip";
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any other id leaves type unchanged, but the extension is still rewritten to the
                // current type.
                switch (i) {
                    case R.id.rb1:
                        type = "rar";
                        break;
                    case R.id.rb2:
                        type = "7z";
                        break;
                    case R.id.rb3:
                        type = "zip";
                        break;
                }
                changeEditTextType(type);
            }
        });

        et_des_path.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Neither field accepts typing. The name changes only through the edit dialog, the radio
        // group or checkName, and the destination changes only through destpath in onRestart.
        et_src_name.setFocusable(false);
        et_des_path.setFocusable(false);

        // checkName reads scrPaths[0], so it is called only when paths arrived with the intent.
        if (scrPaths != null) {
            checkName();
        }

        // Registering delivers any pending sticky TransactionDataMessageEvent at once. The guard
        // avoids registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void processTransactionDataMessageEvent(CompressMessageEvent.TransactionDataMessageEvent event){
        // Removing the sticky copy keeps it from being delivered again when a subscriber registers
        // later. The event replaces the whole source list, and its data must hold at least one
        // path because scrPaths[0] is read.
        EventBus.getDefault().removeStickyEvent(event);
        scrPaths = (String[]) event.data;
        et_src_name.setText(getName(FileUtil.getNameFromFilepath(scrPaths[0])) + getCompressSuffix());
        //重新设置路径
        srcFiles.clear();
        for (String path : scrPaths) {
            srcFiles.add(path);
        }
        checkName();
    }

    private String getCompressSuffix() {
        // Maps the checked button to an extension with its dot. It returns an empty string when
        // nothing is checked, which makes isCanCompress reject the name on confirm.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rb1:
                return ".rar";
            case R.id.rb2:
                return ".7z";
            case R.id.rb3:
                return ".zip";
        }
        return "";
    }

    /**
     * Turns the display path into the real folder and looks for an archive with the current name
     * there. Each clash bumps the counter nameIndex and tries again recursively. For example, "photo.zip"
     * becomes "photo_2.zip", then "photo_3.zip".
     */
    private void checkName() {

        String destFilePath = et_des_path.getText().toString().replace(DEFAULT_PATH, FileUtil.getMyDocument() + NewFileFragment.filePaths[1])
                + File.separator + et_src_name.getText().toString();
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            nameIndex++;

            // The clashing name is rebuilt from scrPaths[0] and the radio suffix, not from the
            // current text, so a name typed in the edit dialog is replaced here.
            et_src_name.setText(getName(FileUtil.getNameFromFilepath(scrPaths[0])) + "_" + nameIndex + getCompressSuffix());
            checkName();
        }

    }

    private void editFileName() {

        // Prefilled with the current name minus its extension.
        final CustomDialog customDialog = CustomDialog.newInputDialog("修改文件名", "输入新的名称", getName(et_src_name.getText().toString()));
        customDialog.show(this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String inputCode) {
                // Checks the same real folder that checkName uses. On a clash the dialog stays
                // open with a toast, so the user can enter another name.
                String newFilePath = et_des_path.getText().toString().replace(DEFAULT_PATH, FileUtil.getMyDocument() + NewFileFragment.filePaths[1])
                        + File.separator + inputCode + "." + type;
                File newFile = new File(newFilePath);

                if (newFile.exists()) {
                    showToast("文件名已存在");
                    return;
                }


                // The extension comes from type, which the radio listener keeps in step with the
                // checked button.
                et_src_name.setText(inputCode + "." + type);

                if (!isFinishing()) {
                    customDialog.dismiss();
                }

            }

            @Override
            public void onCancelClicked() {

            }
        });
    }

    /**
     * The height is 24 dp per item; with 5 entries, for example, the list is 120 dp tall. The
     * width is the screen width minus 25 dp. Setting the popup focusable and outside-touchable,
     * with a background drawable, lets a tap outside dismiss it.
     */
    private PopupWindow initPopupWindow(SelectVolumeAdapter adapter, AdapterView.OnItemClickListener listener) {

        int dataSize = adapter.getCount();
        int itemHeight = (int) ScreenUtils.dip2px(24);

        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.popup_list, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int widthPixels = screenWidth - (int) ScreenUtils.dip2px(25);
        PopupWindow popupWindow = new PopupWindow(listView, widthPixels, itemHeight * dataSize, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return popupWindow;
    }

    /**
     * Cuts at the last dot only, so "a.tar.gz" becomes "a.tar", "readme" is returned unchanged,
     * and ".hidden" becomes "".
     */
    private String getName(String name) {
        return name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
    }

    private void changeEditTextType(String compress_type) {

        //修改名称
        et_src_name.setText(getName(et_src_name.getText().toString().trim()) + "." + compress_type);
        mNameHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_compress_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the ad container is filled again each time the screen returns.
        adControl.addAd(findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_choose:
                // The sticky event is posted before the activity starts so that
                // PastFileViewActivity can pick it up when it registers.
                EventBus.getDefault().postSticky(new CheckFilesEvent(3,null));
                Intent intent = new Intent(this, PastFileViewActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_confirm:

                // The extension is validated before any payment check, so an unsupported name
                // never reaches the purchase screen.
                if (!isCanCompress(et_src_name.getText().toString())) {
                    Toast.makeText(this, "不支持的压缩格式", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Compresses freely when payment is not required or the ZIP feature is available.
                // Otherwise the first stored UnVipBean decides: if its flag says a compression was
                // already done, the purchase screen opens. With no record, or the flag unset, one
                // compression is allowed, and onEndArchiver sets the flag after it succeeds.
                if(CacheUtils.isNeedPay()){
                    if(CacheUtils.canUse(FeatureEnum.ZIP)){
                        doCompress();
                    }else {

                        List<UnVipBean> unVipBeans = LitePal.findAll(UnVipBean.class);
                        if(unVipBeans!=null&&unVipBeans.size()>0){
                            if(unVipBeans.get(0).isHasCompress()){
                                PayManager.goToBuyVIP(this);
                                break;
                            }else {
                                doCompress();
                            }
                        }else {
                            doCompress();
                        }
                    }
                }else {
                    doCompress();
                }
                break;
            case R.id.btn_edit:
                editFileName();
                break;
            case R.id.btn_scan:
                Intent intent1 = new Intent(this, WaitCompressActivity.class);
                // The list object itself, not a copy, is posted as sticky data, so
                // WaitCompressActivity works on the same srcFiles instance.
                intent1.putStringArrayListExtra("excludeList",excludeList);
                startActivity(intent1);
                CompressMessageEvent.WaitTransactionDataMessageEvent event = new CompressMessageEvent.WaitTransactionDataMessageEvent();
                event.data = srcFiles;
                EventBus.getDefault().postSticky(event);
                break;
            case R.id.btn_set_psd:
                setPsd();
                break;
            case R.id.tv_volume_size:
                showVolumeSizePopupWindow();
                break;
            case R.id.tv_volume_unit:
                showVolumeUnitPopupWindow();
                break;
        }
    }

    private void showVolumeSizePopupWindow() {

        // Built once and reused on later clicks. The click listener stores the index that
        // getVolumeSize reads.
        if (mVolumeSizePopupWindow == null) {

            SelectVolumeAdapter adapter = new SelectVolumeAdapter(this, mVolumeSizeArray);
            mVolumeSizePopupWindow = initPopupWindow(adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mVolumeSizePopupWindow.dismiss();
                    mVolumeSizePosition = position;

                    mTvVolumeSize.setText(mVolumeSizeArray[position]);
                }
            });
        }

        // The isFinishing check keeps it from showing over a closing activity, and the isShowing
        // check prevents stacking a second show.
        if (!isFinishing() && !mVolumeSizePopupWindow.isShowing()) {
            mVolumeSizePopupWindow.showAsDropDown(mTvVolumeSize);
        }
    }

    private void showVolumeUnitPopupWindow() {

        // Same lazy setup as the size popup. The stored index is read by getVolumeUnit.
        if (mVolumeUnitPopupWindow == null) {

            final SelectVolumeAdapter adapter = new SelectVolumeAdapter(this, mVolumeUnitArray);
            mVolumeUnitPopupWindow = initPopupWindow(adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    mVolumeUnitPopupWindow.dismiss();
                    mVolumeUnitPosition = position;
                    mTvVolumeUnit.setText(mVolumeUnitArray[position]);
                }
            });
        }

        if (!isFinishing() && !mVolumeUnitPopupWindow.isShowing()) {
            mVolumeUnitPopupWindow.showAsDropDown(mTvVolumeUnit);
        }
    }

    private boolean isCanCompress(String fileName) {
        // The comparison ignores case, so "A.ZIP" is accepted as well.
        String[] COMPRESSIBLE_FILE_TYPE = {"zip", "7z", "rar"};
        for (String exName : COMPRESSIBLE_FILE_TYPE) {
            if (FileUtil.getExtFromFilename(fileName).equalsIgnoreCase(exName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns from another screen, picking up any destination that was
        // stored in the static destpath meanwhile.
        if (TextUtils.isEmpty(destpath)) {
            et_des_path.setText(DEFAULT_PATH);
        } else {
            et_des_path.setText(destpath);
        }

        // Lets a screen opened from here close this one too. The flag is reset first so the next
        // instance does not inherit it.
        if (isCancel) {
            isCancel = false;
            finish();
        }
    }

    //设置压缩密码
    private void setPsd() {

        SetPwdDialog setPwdDialog = new SetPwdDialog();
        // Confirming stores the text and closes the dialog. Cancelling clears any earlier
        // password, so the archive is then built without one.
        setPwdDialog.show(this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String text) {
                passsword = text;
                if (!isFinishing()) {
                    setPwdDialog.dismiss();
                }

            }

            @Override
            public void onCancelClicked() {
                passsword = "";
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static source list is dropped and the password cleared. Unregistering stops further
        // event delivery to this finished instance.
        srcFiles = null;
        passsword = "";

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private int getVolumeSize() {

        // Index 0 means no splitting and returns 0, and the last index returns 5. Any other entry
        // is parsed as a number, e.g. "100" gives 100, and an unparsable entry also falls back to
        // 0.
        String volumeSizeString = mVolumeSizeArray[mVolumeSizePosition];

        if (mVolumeSizePosition == 0) {
            return 0;
        } else if (mVolumeSizePosition == mVolumeSizeArray.length -1) {
            return 5;
        } else {

            try {
                return Integer.parseInt(volumeSizeString);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private String getVolumeUnit() {
        // Maps the label to the one-letter lowercase unit passed to the archiver. Any label other
        // than the four listed yields "m".
        String unit = mVolumeUnitArray[mVolumeUnitPosition];
        if ("B".equals(unit)) {
            return "b";
        } else if ("KB".equals(unit)) {
            return "k";
        } else if ("MB".equals(unit)) {
            return "m";
        } else if ("GB".equals(unit)) {
            return "g";
        }

        return "m";
    }

    /**
     * One builder is reused by every call and emptied at the start of each, so each returned
     * string is built fresh.
     */
    private StringBuilder sFileNameBuilder = new StringBuilder();
    private String buildNewName(String nowName) {

        sFileNameBuilder.delete(0, sFileNameBuilder.length());
        sFileNameBuilder.append(nowName);
        int index = sFileNameBuilder.lastIndexOf(".");
        if (index != -1) {
            // Inserts before the last dot. For example, "/a.txt" becomes "/a_new_<uuid>.txt" and
            // "/readme" becomes "/readme_new_<uuid>".
            sFileNameBuilder.insert(index, "_new_" + UUID.randomUUID());
        } else {
            sFileNameBuilder.append("_new_" + UUID.randomUUID());
        }

        return sFileNameBuilder.toString();
    }

    private void doCompress() {

        // The name is trimmed here but not in checkName or editFileName.
        String newfile = et_des_path.getText().toString().trim();
        newfile = newfile.replace(DEFAULT_PATH, FileUtil.getMyDocument() + NewFileFragment.filePaths[1]);
        final String savaPath;

        // Avoids a doubled separator when the destination already ends with a slash.
        if(newfile.endsWith("/")){
            savaPath = newfile +et_src_name.getText().toString().trim();
        }else {
            savaPath = newfile + File.separator + et_src_name.getText().toString().trim();
        }

        File file = new File(newfile);
        // mkdir creates only the final folder level, not missing parents.
        if (!file.exists()) {
            file.mkdir();
        }

        int volumeSize = getVolumeSize();
        String volumeUnit = getVolumeUnit();

        // When splitting, parts left over from an earlier archive with the same name are deleted
        // first. Otherwise saveCompressHistory would count them among the new volumes.
        if (volumeSize > 0) {
            deleteVolumeFiles(new File(savaPath));
        }

        // Files with the same name are temporarily renamed so they don't collide inside the archive
        srcMap.clear();
        // Source files that share a base name would collide inside the archive. The first one
        // keeps its name and gets an empty list in srcMap. Each later one is renamed on disk, and
        // its original and temporary paths are recorded in that list. One that can't be renamed
        // stays under its name, so 7z refuses the clash and the compression is reported as failed.
        for(int i=0;i < srcFiles.size();++i){
            String currentFilePath = srcFiles.get(i);

            final String srcName;
            // The cut keeps the slash, so "/sdcard/a.txt" yields "/a.txt". That is why getParent()
            // + newName below forms a full path without adding a separator.
            int position = currentFilePath.lastIndexOf("/");
            if (position != -1) {
                srcName = currentFilePath.substring(position);
            } else {
                srcName = currentFilePath;
            }

            List<FilePathInfo> list = srcMap.get(srcName);
            if(list != null){
                String newName = buildNewName(srcName);
                // If an earlier rename in this group already ends with the generated name, one new
                // UUID name is drawn and the scan stops there, with no second check.
                for (int index = 0; index < list.size(); index++) {
                    FilePathInfo info = list.get(index);
                    if (info.renamePath.endsWith(newName)) {
                        newName = buildNewName(srcName);
                        break;
                    }
                }

                final File srcFile = new File(currentFilePath);
                final String newFilePath = srcFile.getParent() + newName;
                final File renameFile = new File(newFilePath);
                // The map and srcFiles change only when the rename succeeds, so srcFiles always
                // names the file as it is on disk.
                if(srcFile.renameTo(renameFile)){
                    FilePathInfo filePathInfo = new FilePathInfo();
                    filePathInfo.srcPath = currentFilePath;
                    filePathInfo.renamePath = newFilePath;
                    list.add(filePathInfo);
                    srcFiles.set(i,newFilePath);
                }
            }else {
                list = new ArrayList<>(3);
                srcMap.put(srcName,list);
            }
        }

        // Runs after the renaming, so the keys are the paths actually passed to the archiver. Each
        // excluded path is rewritten relative to the parent of the first source that prefixes it.
        // For example, key "/sdcard/docs" and value "/sdcard/docs/a.txt" give "docs/a.txt".
        // A path inside a renamed source is first moved onto that source's temporary path.
        if (excludeList != null && !excludeList.isEmpty()) {
            for (int i = 0; i < excludeList.size(); i++) {

                String value = excludeList.get(i);
                for (List<FilePathInfo> infos : srcMap.values()) {
                    for (FilePathInfo info : infos) {
                        if (value.startsWith(info.srcPath + "/")) {
                            value = info.renamePath + value.substring(info.srcPath.length());
                        }
                    }
                }

                for (int j = 0; j < srcFiles.size(); j++) {
                    String key = srcFiles.get(j);
                    if (value.startsWith(key)) {
                        String newValue = value.substring(key.lastIndexOf("/") + 1);
                        excludeList.set(i, newValue);
                        break;
                    }
                }

            }
        }

        // The archiver receives an array snapshot of srcFiles, so later changes to the list do not
        // affect the running job.
        ArchiverManager.getInstance().doArchiver(srcFiles.toArray(new String[srcFiles.size()]),
                excludeList, savaPath, passsword, type, volumeSize, volumeUnit, new IArchiverListener() {

            @Override
            public void onStartArchiver() {
                // A new progress dialog is built for each run and shown only while the activity is
                // alive. Setting it non-cancelable keeps it up until onEndArchiver dismisses it.
                dialog = new SpotsDialog.Builder().setContext(CompressSettingActivity.this)
                        .setMessage("文件压缩中...")
                        .setCancelable(false)
                        .build();

                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onEndArchiver(boolean result) {

                // Every temporarily renamed file is moved back to its original path (in srcFiles
                // too) before the result is checked, so this runs on both success and failure.
                Iterator<Map.Entry<String, List<FilePathInfo>>> iterator = srcMap.entrySet().iterator();
                while (iterator.hasNext()) {

                    List<FilePathInfo> pathInfoList = iterator.next().getValue();

                    if (pathInfoList == null || pathInfoList.isEmpty()) {
                        continue;
                    }

                    for (int i = 0; i < pathInfoList.size(); i++) {
                        FilePathInfo filePathInfo = pathInfoList.get(i);
                        File src = new File(filePathInfo.srcPath);
                        final File rename = new File(filePathInfo.renamePath);
                        if (rename.renameTo(src)) {
                            // replaceAll swaps every occurrence of the temporary path, so the list
                            // again holds the original path.
                            Collections.replaceAll(srcFiles, filePathInfo.renamePath, filePathInfo.srcPath);
                        }
                    }
                }

                if (result) {

                    // Success path: refresh listeners, save history, mark the free use if needed,
                    // then open the archive's folder and close this screen.
                    EventBus.getDefault().post(new RefreshFileViewEvent());

                    Toast.makeText(CompressSettingActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
                    saveCompressHistory(savaPath, volumeSize);

                    // Only reached when the ZIP feature is not available. The first UnVipBean is
                    // updated, or a new one is created, so the next confirm sends the user to the
                    // purchase screen.
                    if(CacheUtils.isNeedPay()){
                        if(!CacheUtils.canUse(FeatureEnum.ZIP)){
                            List<UnVipBean> unVipBeans = LitePal.findAll(UnVipBean.class);
                            if(unVipBeans == null||unVipBeans.size()==0){
                                UnVipBean bean = new UnVipBean();
                                bean.setHasCompress(true);
                                bean.save();
                            }else {
                                UnVipBean bean = unVipBeans.get(0);
                                bean.setHasCompress(true);
                                bean.save();
                            }
                        }
                    }

                    // Opens the folder that holds the new archive, i.e. the parent of savaPath.
                    FileViewActivity.gotoFileVIewBackFinish(CompressSettingActivity.this, new File(savaPath).getParentFile().getAbsolutePath());
                    finish();
                } else {
                    Toast.makeText(CompressSettingActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
                }

                // Dismissed on both outcomes. On success this happens after finish() has already
                // been called.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onProgressArchiver(int filesAmount, int currentFileIndex) {
            }

        });
    }

    /**
     * Deletes every sibling that VolumeFileNameFilter matches for the archive's name. A missing
     * folder or no match does nothing, and failed deletes are ignored.
     */
    private void deleteVolumeFiles(File file) {

        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            return;
        }

        File[] volumeFiles = parentFile.listFiles(new VolumeFileNameFilter(file.getName()));
        if (volumeFiles == null || volumeFiles.length == 0) {
            return;
        }

        for (int i = 0; i < volumeFiles.length; i++) {
            File volumeFile = volumeFiles[i];
            volumeFile.delete();
        }
    }

    private void saveCompressHistory(String savePath, int volumeSize) {

        long visitTime = System.currentTimeMillis();

        File file = new File(savePath);

        // A single archive, or one that exists under its final name, gets one record. saveOrUpdate
        // matches on path and type, so compressing to the same path again refreshes the visit time
        // instead of adding a row.
        if (file.exists() || volumeSize <= 0) {

            HistoryFileBean localFileBean = new HistoryFileBean();
            localFileBean.setType("compress");
            localFileBean.setFilePath(savePath);
            localFileBean.setVisitTime(visitTime);
            localFileBean.saveOrUpdate("filePath=? and type=?", savePath, "compress");


        } else {

            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                return;
            }

            File[] volumeFiles = parentFile.listFiles(new VolumeFileNameFilter(file.getName()));
            if (volumeFiles == null || volumeFiles.length == 0) {
                return;
            }

            // With exactly one part, the split produced a single piece. The text after the archive
            // name and one more character must parse to 1: for "a.zip", position 6 of "a.zip.001"
            // gives "001", which is 1. The part is then renamed to the plain archive name and
            // recorded under that name.
            if (volumeFiles.length == 1) {

                File volume = volumeFiles[0];
                String fileName = volume.getName();
                int extensionPosition = file.getName().length() + 1;
                String extension = fileName.substring(extensionPosition);

                int volumeIndex = -1;
                try {
                    volumeIndex = Integer.parseInt(extension);
                } catch (NumberFormatException e) {
                    return;
                }

                if (volumeIndex != 1) {
                    return;
                }

                volume.renameTo(file);

                HistoryFileBean historyFileBean = new HistoryFileBean();
                historyFileBean.setType("compress");
                historyFileBean.setFilePath(savePath);
                historyFileBean.setVisitTime(visitTime);
                historyFileBean.saveOrUpdate("filePath=? and type=?", savePath, "compress");

            } else {

                // With several parts, each part's own path is recorded, all with the same visit
                // time.
                for (int i = 0; i < volumeFiles.length; i++) {

                    HistoryFileBean historyFileBean = new HistoryFileBean();
                    historyFileBean.setType("compress");
                    historyFileBean.setFilePath(volumeFiles[i].getPath());
                    historyFileBean.setVisitTime(visitTime);
                    historyFileBean.saveOrUpdate("filePath=? and type=?", volumeFiles[i].getPath(), "compress");
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = false)
    public void processDeleteWaitCompressFile(CompressMessageEvent.DeleteWaitCompressFileMessageEvent event){
        // A clear request empties the sources and sets isCancel, so the screen below also closes
        // when it restarts. Otherwise the event's delete list replaces excludeList entirely,
        // without being merged with the earlier one.
        boolean isClear = event.isClear;
        if(isClear){
            //清空压缩列表
            srcFiles.clear();
            isCancel = true;
            finish();
            return;
        }

        //需要删除的文件列表
        excludeList = event.deleteList;

    }


}
