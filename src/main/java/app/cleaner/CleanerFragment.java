/*
 * Shows scan results for nine file categories (image, video, audio, voice, document, database,
 * gif, profile and wallpaper), lets the user pick categories and deletes their files. bindViews
 * starts fourteen FolderScanTask scans. Their callbacks addFiles, onScanProgress and hideProgress
 * fill the per-category file lists, counters and labels, with codes 10 to 14 folding extra folders
 * into the gif, video, image, audio and document categories. A tap opens a browser for its
 * category, and a long press enters a selection mode in which taps toggle category codes in
 * selectedTypes. A local broadcast starts deleteSelectedCategories, which deletes on a worker
 * thread and then calls restartScan; that zeroes every list and total and scans again. A sticky
 * ScanEvent with code 8888 also triggers the rescan.
 */
package app.cleaner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.filemanager.R;
import com.application.whatsCleanner.ChatMessageDeleteActivity;
import com.application.whatsCleanner.activity.FileDisplayGrid;
import com.application.whatsCleanner.activity.FileDisplaySingle;

import app.cleaner.common.BaseFragment;
import app.cleaner.common.FileCounter;
import app.cleaner.common.FolderScanTask;
import app.cleaner.common.ScanEvent;
import app.cleaner.common.StickyScanEvent;
import app.cleaner.common.util.FileUtils;
import app.cleaner.common.listener.FileScanCallback;
import ads.engine.manager.AdManager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cleaner list fragment
 */
public class CleanerFragment extends BaseFragment implements FileScanCallback, View.OnClickListener,View.OnLongClickListener {



    // Ad manager
    public AdManager adManager;
    //File type lists
    public ArrayList<File> imageFiles, profileFiles, wallpaperFiles, audioFiles, voiceFiles, videoFiles, documentFiles, databaseFiles,
            gifFiles;
    //Text views to show details
    public TextView imageDetails, videoDetails, audioDetails,
            voiceDetails, documentDetails, databaseDetails, gifDetails, profileDetails, wallpaperDetails;
    //Layouts to represent each type of WhatsApp data
    public RelativeLayout imageLayout, videoLayout,
            audioLayout, voiceLayout, documentLayout, databaseLayout, gifLayout, profileLayout,
            wallpaperLayout;

    //Scan progress views
    public ProgressBar imageProgress, videoProgress, voiceProgress,
            audioProgress, documentProgress, databaseProgress, gifProgress, profileProgress, wallpaperProgress;

    // Total number of files and total size of WhatsApp data
    public TextView totalFilesText, totalMbText,fileSizeText;
    /**
     * Running total of files reported by all scans. restartScan sets it to 0 and every
     * onScanProgress adds its numFiles, in selection mode as well, so it can run ahead of the
     * per-category counts.
     */
    public FileCounter counter;
    public TextView selectionCountText;
    public RelativeLayout topFrameLayout,deleteFolderLayout,deleteFileLayout;

    //Banner Ads View
    public LinearLayout adBannerLayout,adsLayout;

    /**
     * True while long-press selection is active. Taps then toggle categories instead of opening
     * them, and onScanProgress skips its per-category labels and totalSize.
     */
    public boolean selectionMode;
    /**
     * Category codes chosen for deletion, each held at most once: 1 image, 2 video, 3 audio, 4
     * voice, 5 document, 6 database, 7 gif, 8 profile, 9 wallpaper. These are the same codes that
     * addFiles and deleteSelectedCategories switch on.
     */
    public ArrayList<Integer> selectedTypes;

    //File type counter
    public int videoCount = 0, imageCount = 0, voiceCount = 0, audioCount = 0, documentCount = 0,
            databaseCount = 0, gifCount = 0, profileCount = 0, wallpaperCount = 0;

    //Size variables for different types of files
    public long imageSize = 0, videoSize = 0, audioSize = 0,
            documentSize = 0, totalSize = 0, gifSize = 0;





    /**
     * bindViews runs before the view is returned, so every view field, the file lists and the
     * first scan exist from here on; the other callbacks depend on this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_cleaner_list, container, false);
        bindViews(v); //Bind views with their class fields
        return v;
    }

    @Override
    public void onDestroyView() {
        // Undoes registerReceiver in bindViews, so a list that has left gets no delete broadcast.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // adManager is set in bindViews, so this relies on onCreateView having run.
        adManager.destroyAds();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers the latest sticky ScanEvent at once, so a rescan request posted
        // while this list was stopped is handled as soon as it starts again.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters first so no ScanEvent reaches a stopped list. It then drops any StickyScanEvent
     * still held by the bus, so that object is not replayed to later subscribers.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        StickyScanEvent stickyEvent = EventBus.getDefault().getStickyEvent(StickyScanEvent.class);
        if (stickyEvent != null)
            EventBus.getDefault().removeStickyEvent(stickyEvent);
    }

    /**
     * Code 8888 is the rescan request. The code is then set to 0 because a sticky event object
     * stays in the bus unless removed, and it is handed over again at each onStart registration;
     * without the reset, every return to this screen would rescan.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final ScanEvent event) {
        if (event.getCode() == 8888L) {
            restartScan(); //Initiate scan operation
            event.setCode(0L);
        }
    }

    /**
     * Clears the selection and also empties all nine file lists, so restartScan can call it just
     * before the scans refill them. Every category row goes back to the normal list background.
     */
    public final void resetSelection() {
        exitSelectionMode();
        selectedTypes.clear();
        imageFiles.clear();
        videoFiles.clear();
        audioFiles.clear();
        voiceFiles.clear();
        documentFiles.clear();
        databaseFiles.clear();
        gifFiles.clear();
        profileFiles.clear();
        wallpaperFiles.clear();
        imageLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        voiceLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        videoLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        audioLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        documentLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        databaseLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        gifLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        profileLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
    }
    // Initializes the views from our layout as well as the other required variables; adds click listeners
    public final void bindViews(View v) {
        adManager = AdManager.getInstance();

        // Order matters here: the lists and the counter must exist before restartScan runs,
        // because it clears the lists and sets the counter and the scans then call addFiles.
        // deleteFolderLayout and topFrameLayout must also be found first, since restartScan calls
        // resetSelection and then exitSelectionMode, which changes their visibility.
        selectedTypes = new ArrayList<>();
        imageFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        voiceFiles = new ArrayList<>();
        documentFiles = new ArrayList<>();
        databaseFiles = new ArrayList<>();
        gifFiles = new ArrayList<>();
        profileFiles = new ArrayList<>();
        wallpaperFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();

        // Find views for text, layout and progressbar
        imageDetails = v.findViewById(R.id.tv_ImageDetails);
        videoDetails = v.findViewById(R.id.tv_VideoDetails);
        audioDetails = v.findViewById(R.id.tv_AudioDetails);
        voiceDetails = v.findViewById(R.id.tv_VoiceDetails);
        documentDetails = v.findViewById(R.id.tv_DocumentDetails);
        databaseDetails = v.findViewById(R.id.tv_DataBaseDetails);
        gifDetails = v.findViewById(R.id.tv_GIFDetails);
        profileDetails = v.findViewById(R.id.tv_ProfileDetails);
        wallpaperDetails = v.findViewById(R.id.tv_WallpaperDetails);

        // Totals row: totalFilesText gets the running file count, while totalMbText and
        // fileSizeText get the number and the unit of totalSize, split apart in onScanProgress.
        totalFilesText = v.findViewById(R.id.totalFiles);
        totalMbText = v.findViewById(R.id.totalMB);
        fileSizeText = v.findViewById(R.id.filetextMB);

        imageLayout = v.findViewById(R.id.rl_Image);
        videoLayout = v.findViewById(R.id.rl_Video);
        audioLayout = v.findViewById(R.id.rl_Audio);
        voiceLayout = v.findViewById(R.id.rl_Voice);
        documentLayout = v.findViewById(R.id.rl_Document);
        databaseLayout = v.findViewById(R.id.rl_DataBase);
        gifLayout = v.findViewById(R.id.rl_GIF);
        profileLayout = v.findViewById(R.id.rl_Profile);
        wallpaperLayout = v.findViewById(R.id.rl_Wallpaper);

        adsLayout = v.findViewById(R.id.adsLayout);
        selectionCountText = v.findViewById(R.id.selectionCount);
        topFrameLayout = v.findViewById(R.id.topFrame);
        deleteFolderLayout = v.findViewById(R.id.deleteFolder);
        // Hidden until enterSelectionMode. Its long click falls to the default branch of
        // onLongClick, so a long press on it is consumed and does nothing else.
        deleteFolderLayout.setVisibility(View.GONE);
        deleteFolderLayout.setOnLongClickListener(this);

        deleteFileLayout = v.findViewById(R.id.deleteFile);
        // deleteFile is the only control besides the nine rows that onClick handles; outside
        // selection mode a tap on it also leads to the interstitial request.
        deleteFileLayout.setOnClickListener(this);

        imageLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        databaseLayout.setOnClickListener(this);
        gifLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);

        // Long clicks start selection mode. onLongClick returns true, so Android treats the press
        // as handled and does not also deliver it to onClick as a tap.
        imageLayout.setOnLongClickListener(this);
        videoLayout.setOnLongClickListener(this);
        audioLayout.setOnLongClickListener(this);
        voiceLayout.setOnLongClickListener(this);
        documentLayout.setOnLongClickListener(this);
        databaseLayout.setOnLongClickListener(this);
        gifLayout.setOnLongClickListener(this);
        profileLayout.setOnLongClickListener(this);
        wallpaperLayout.setOnLongClickListener(this);




        //Bind progress bars
        imageProgress = v.findViewById(R.id.pbImage);
        videoProgress = v.findViewById(R.id.pbVideo);
        audioProgress = v.findViewById(R.id.pbAudio);
        voiceProgress = v.findViewById(R.id.pbVoice);
        documentProgress = v.findViewById(R.id.pbDocument);
        databaseProgress = v.findViewById(R.id.pbDatabase);
        gifProgress = v.findViewById(R.id.pbGIF);
        profileProgress = v.findViewById(R.id.pbProfile);
        wallpaperProgress = v.findViewById(R.id.pbWallpaper);



        // Initialize file counter (To count total number of files)
        counter = new FileCounter(getContext());

        //Initiate the scan operation
        restartScan();

        //Registers the broadcast receiver
        registerReceiver();



        //Load Ad
        adBannerLayout = v.findViewById(R.id.adsbanner);
        // adManager was fetched at the top of bindViews. The banner goes into adsbanner here and
        // the native view into dashboardAds below, and onDestroy later calls destroyAds on the
        // same manager.
        adBannerLayout.addView(adManager.getBannerView(getActivity()));

        addFilesLayout(adsLayout);

        //Load native Ad
        LinearLayout nativeAdContainer =v.findViewById(R.id.dashboardAds);
        nativeAdContainer.addView(AdManager.getInstance().getNativeAdView(getActivity()));



    }

    /**
     * The extra "name" carries the category label. The grid screen is used for Video, Doc, Audio,
     * Image and Gif, while openFileSingle serves Voice, Database, ProfilePic and WallPaper with
     * the same extra.
     */
    public final void openFileGrid(String fileType){
        Intent fileIntent = new Intent(getContext(), FileDisplayGrid.class);
        fileIntent.putExtra("name", fileType);
        startActivity(fileIntent);
    }
    public final void openFileSingle(String fileType){
        Intent fileIntent = new Intent(getContext(), FileDisplaySingle.class);
        fileIntent.putExtra("name", fileType);
        startActivity(fileIntent);
    }



    /**
     * Every category row follows one pattern. In selection mode a tap adds the row's code with the
     * highlight colour, or removes it and restores the list colour, then refreshes the count.
     * Outside selection mode it opens that category's browser. Example: with [2, 5] selected,
     * tapping the document row leaves [2], and the label shows 1 followed by the file_selected
     * string.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.deleteFile:
                Intent deleteIntent = new Intent(getContext(), ChatMessageDeleteActivity.class);
                deleteIntent.putExtra("file_type", "cleaner_whatsapp");
                startActivity(deleteIntent);
                break;
            case R.id.rl_Video:
               if (selectionMode){
                   if(!selectedTypes.contains(2)){
                       videoLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                       selectedTypes.add(2);
                   }else{
                       videoLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                       // remove(indexOf(2)) removes by position. selectedTypes.remove(2) would
                       // pick the int overload and remove whatever sits at index 2, not the value
                       // 2.
                       selectedTypes.remove(selectedTypes.indexOf(2));
                       // Removing the last code ends selection mode. The count label below is
                       // still updated and shows 0.
                       if (selectedTypes.size()<=0){
                           exitSelectionMode();
                       }
                   }
                   // The label is the count followed by the file_selected string; three selected
                   // rows give 3 followed by that text.
                   selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
               }else{
                   openFileGrid("Video");
               }


                break;
            case R.id.rl_Document:
                if (selectionMode){
                    if(!selectedTypes.contains(5)){
                        documentLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(5);
                    }else{
                        documentLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(5));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileGrid("Doc");
                }
                break;
            case R.id.rl_Audio:
                if (selectionMode){
                    if(!selectedTypes.contains(3)){
                        audioLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(3);
                    }else{
                        audioLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(3));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileGrid("Audio");
                }
                break;
            case R.id.rl_Voice:
                if (selectionMode){
                    if(!selectedTypes.contains(4)){
                        voiceLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(4);
                    }else{
                        voiceLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(4));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileSingle("Voice");
                }
                break;
            case R.id.rl_DataBase:
                if (selectionMode){
                    if(!selectedTypes.contains(6)){
                        databaseLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(6);
                    }else{
                        databaseLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(6));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else {
                    openFileSingle("Database");
                }
                break;
            case R.id.rl_Image:
                if (selectionMode){
                    if(!selectedTypes.contains(1)){
                        imageLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(1);
                    }else{
                        imageLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(1));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileGrid("Image");
                }
                break;
            case R.id.rl_GIF:
                if (selectionMode){
                    if(!selectedTypes.contains(7)){
                        gifLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(7);
                    }else{
                        gifLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(7));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileGrid("Gif");
                }
                break;
            case R.id.rl_Profile:
                if (selectionMode){
                    if(!selectedTypes.contains(8)){
                        profileLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(8);
                    }else{
                        profileLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(8));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileSingle("ProfilePic");
                }
                break;
            case R.id.rl_Wallpaper:
                if (selectionMode){
                    if(!selectedTypes.contains(9)){
                        selectedTypes.add(9);
                        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                    }else{
                        selectedTypes.remove(selectedTypes.indexOf(9));
                        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        if (selectedTypes.size()<=0){
                            exitSelectionMode();
                        }
                    }
                    selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                }else{
                    openFileSingle("WallPaper");
                }
                break;
            default:
                break;
        }

        // This runs after the switch, so any tap handled outside selection mode asks AdManager for
        // an interstitial. That includes the deleteFile button and a toggle that has just cleared
        // the last selection, because exitSelectionMode has already set the flag to false.
        if (!selectionMode)
            AdManager.getInstance().showInterstitial(getActivity(),false);
    }


    /**
     * Each row enters selection mode, marks its own code with the highlight colour and refreshes
     * the count label. A long press on any other view that uses this listener, such as
     * deleteFolder, changes nothing. The method always returns true.
     */
    @Override
    public boolean onLongClick(View v) {

        switch (v.getId()) {
            case R.id.rl_Video:
                // A long press selects this type whether or not selection mode was already on; a type
                // that is already selected is not added twice.
                enterSelectionMode();
                if (!selectedTypes.contains(2)) selectedTypes.add(2);
                videoLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Document:
                enterSelectionMode();
                if (!selectedTypes.contains(5)) selectedTypes.add(5);
                documentLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Audio:
                enterSelectionMode();
                if (!selectedTypes.contains(3)) selectedTypes.add(3);
                audioLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Voice:
                enterSelectionMode();
                if (!selectedTypes.contains(4)) selectedTypes.add(4);
                voiceLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_DataBase:
                enterSelectionMode();
                if (!selectedTypes.contains(6)) selectedTypes.add(6);
                databaseLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Image:
                enterSelectionMode();
                if (!selectedTypes.contains(1)) selectedTypes.add(1);
                imageLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_GIF:
                enterSelectionMode();
                if (!selectedTypes.contains(7)) selectedTypes.add(7);
                gifLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Profile:
                enterSelectionMode();
                if (!selectedTypes.contains(8)) selectedTypes.add(8);
                profileLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            case R.id.rl_Wallpaper:
                enterSelectionMode();
                if (!selectedTypes.contains(9)) selectedTypes.add(9);
                wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                selectionCountText.setText(selectedTypes.size()+getResources().getString(R.string.file_selected));
                break;
            default:
                break;
        }
        return  true;
    }


    /**
     * Swaps the delete bar back for the top frame. It leaves selectedTypes and the row colours as
     * they are; resetSelection clears those.
     */
    public final void exitSelectionMode(){
        selectionMode=false;
        deleteFolderLayout.setVisibility(View.GONE);
        topFrameLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the delete bar in place of the top frame. Calling it again while already in selection
     * mode changes nothing.
     */
    public final void enterSelectionMode(){
        selectionMode = true;
        deleteFolderLayout.setVisibility(View.VISIBLE);
        topFrameLayout.setVisibility(View.GONE);
    }
    // Executes all the types of scanning
    public final void restartScan() {
        // The resets must come before the scans start. onScanProgress sums into the counter and
        // the per-category counts and sizes, and addFiles appends to the lists, so leftovers from
        // a previous run would be counted twice.
        counter.setCount(0);
        resetSelection();

        //File type counters
        videoCount = 0; imageCount = 0; voiceCount = 0; audioCount = 0; documentCount = 0; databaseCount = 0;
        gifCount = 0;
        profileCount = 0; wallpaperCount = 0;

        imageSize = 0; videoSize = 0; audioSize = 0; documentSize = 0; totalSize = 0;
        gifSize = 0;

        //Execute the file-type scans; 10-14 scan further folders of the gif, video, image, audio and document categories
        new FolderScanTask(CleanerFragment.this).startScan(1);
        new FolderScanTask(CleanerFragment.this).startScan(2);
        new FolderScanTask(CleanerFragment.this).startScan(3);
        new FolderScanTask(CleanerFragment.this).startScan(4);
        new FolderScanTask(CleanerFragment.this).startScan(5);
        new FolderScanTask(CleanerFragment.this).startScan(6);
        new FolderScanTask(CleanerFragment.this).startScan(7);
        new FolderScanTask(CleanerFragment.this).startScan(8);
        new FolderScanTask(CleanerFragment.this).startScan(9);
        new FolderScanTask(CleanerFragment.this).startScan(10);
        new FolderScanTask(CleanerFragment.this).startScan(11);
        new FolderScanTask(CleanerFragment.this).startScan(12);
        new FolderScanTask(CleanerFragment.this).startScan(13);
        new FolderScanTask(CleanerFragment.this).startScan(14);

    }




    //Registers the broadcast receiver
    public final void registerReceiver() {
        //Listen for local broadcasts
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }

    //Receives the broadcast message
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Deletion starts only when the extra "listenerEvent" is "cleaner_whatsapp", the same
        // value onClick puts as file_type when it opens ChatMessageDeleteActivity. A missing extra
        // or any other value is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileType = intent.getStringExtra("listenerEvent");
            if (fileType != null) {
                switch (fileType) {
                    case "cleaner_whatsapp":
                            deleteSelectedCategories();
                        break;


                }
            }
        }
    };

   // Deletes the files of the selected categories, then scans again
   public final void deleteSelectedCategories(){

        // The dialog is shown while the loop deletes on its own thread, so the list does not freeze,
        // and hidden on the main thread before the rescan starts.
        showProgressDialog();
        // The activity is captured on the main thread before the worker starts. The final
        // hand-back can then use runOnUiThread without calling requireActivity off the main
        // thread, where it would throw once the fragment had detached.
        final Activity activity = requireActivity();
        new Thread(() -> {
        // selectedTypes only ever holds codes 1 to 9, and each code deletes its whole list. For
        // gif, video, image, audio and document that list also holds the files from scans 10 to
        // 14. A category whose list is empty gets its "no file found" message instead.
        for(int type : selectedTypes){
            switch (type){
                case 3:
                    if (audioFiles.size() > 0) {
                        FileUtils.deleteFiles(audioFiles);
                    }
                    else {
                        showMessage(getResources().getString(R.string.no_audio_file_found));
                    }
                    break;
                case 6:
                    if (databaseFiles.size() > 0) {
                        FileUtils.deleteFiles(databaseFiles);
                    }
                    else {
                        showMessage(getResources().getString(R.string.no_db_file_found));
                    }
                    break;
                case 5:
                    if (documentFiles.size() > 0) {
                        FileUtils.deleteFiles(documentFiles);

                    } else {
                        showMessage(getResources().getString(R.string.no_doc_file_found));
                    }
                    break;
                case 7:
                    if (gifFiles.size() > 0) {
                        FileUtils.deleteFiles(gifFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_gif_file_found));
                    }
                    break;
                case 1:
                    if (imageFiles.size() > 0) {
                        FileUtils.deleteFiles(imageFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_img_file_found));
                    }
                    break;
                case 8:
                    if (profileFiles.size() > 0) {
                        FileUtils.deleteFiles(profileFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_profile_file_found));
                    }
                    break;
                case 2:
                    if (videoFiles.size() > 0) {
                        FileUtils.deleteFiles(videoFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_video_file_found));
                    }
                    break;
                case 4:
                    if (voiceFiles.size() > 0) {
                        FileUtils.deleteFiles(voiceFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_voice_file_found));
                    }
                    break;
                case 9:
                    if (wallpaperFiles.size() > 0) {
                        FileUtils.deleteFiles(wallpaperFiles);

                    }
                    else {
                        showMessage(getResources().getString(R.string.no_wallpaper_file_found));
                    }
                    break;



            }
        }

        // The rescan runs on the main thread only after every selected category has been handled,
        // because restartScan touches views. It also clears selectedTypes through resetSelection,
        // so the next selection starts empty.
        activity.runOnUiThread(() -> {
        // A list that has left meanwhile neither hides its dialog nor rescans.
        if (!isAdded()) return;
        hideProgressDialog();
        restartScan();
        });
        }).start();
   }

   /**
    * Resets only while selection mode is on; otherwise lists, colours and labels are left as they
    * are.
    */
   public void clearSelectionIfActive(){
        if (selectionMode){
            resetSelection();
        }
   }
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Appends with no duplicate check. restartScan empties the lists first, so each list holds
     * only the current run's files. filePath is not used, and unknown codes fall to default.
     * Example: scan 7 delivering 4 files and scan 10 delivering 2 leaves gifFiles with 6.
     */
    @Override
    public void addFiles(ArrayList<File> files, int type, String filePath) {

        switch (type) {
            case 1:
                imageFiles.addAll(files);
                break;
            case 2:
                videoFiles.addAll(files);
                break;
            case 3:
                audioFiles.addAll(files);
                break;
            case 4:
                voiceFiles.addAll(files);
                break;
            case 5:
                documentFiles.addAll(files);
                break;
            case 6:
                databaseFiles.addAll(files);
                break;
            case 7:
                gifFiles.addAll(files);
                break;
            case 8:
                profileFiles.addAll(files);
                break;
            case 9:
                wallpaperFiles.addAll(files);
                break;
            case 10:
                gifFiles.addAll(files);
                break;
            case 11:
                videoFiles.addAll(files);
                break;
            case 12:
                imageFiles.addAll(files);
                break;
            case 13:
                audioFiles.addAll(files);
                break;
            case 14:
                documentFiles.addAll(files);
                break;

            default:
                break;
        }
    }
    /**
     * Adds the result of a scan to the total file count and, outside selection mode, to the category details and total size
     */
    @Override
    public void onScanProgress(final int scanType, final int numFiles, final long size) {
        // Scans still running when the list leaves report here afterwards; it has no resources then.
        if (!isAdded()) return;
        // The file total grows even in selection mode, while the category counts, sizes, labels
        // and totalSize below change only outside it. A report that arrives during selection is
        // therefore counted in totalFilesText but in no category.
        counter.setCount(counter.getCount() + numFiles);

        // The label is the total_files_count string followed by the running count; reports of 3
        // and then 5 files show 3 and then 8.
        totalFilesText.setText(getResources().getString(R.string.total_files_count) + String.valueOf(counter.getCount()));
        if(!selectionMode){
                switch (scanType) {
                    case 1:
                        imageSize += size;
                        imageCount += numFiles;
                        totalSize = totalSize + size;
                        // Example: scan 1 reports 3 files of size 2 MB, then scan 12 reports 2
                        // files of 1 MB. That gives imageCount 5 and imageSize 3 MB, so the label
                        // reads 5 files and the formatted 3 MB. A category whose reports add up to
                        // 0 files shows the no_file string.
                        if(imageCount>0){
                            imageDetails.setText(imageCount+" files | "+ FileUtils.formatSize(imageSize));
                        }else{
                            imageDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 2:

                        videoSize += size;
                        videoCount += numFiles;
                        totalSize = totalSize + size;
                        if(videoCount>0){
                            videoDetails.setText(videoCount+" files | "+ FileUtils.formatSize(videoSize));
                        }else{
                            videoDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 3:

                        audioSize += size;
                        audioCount += numFiles;
                        totalSize = totalSize + size;
                        if(audioCount>0){
                            audioDetails.setText(audioCount+" files | "+ FileUtils.formatSize(audioSize));
                        }else{
                            audioDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 4:

                        voiceCount += numFiles;
                        totalSize = totalSize + size;
                        if(voiceCount>0){
                            voiceDetails.setText(voiceCount+" files | "+ FileUtils.formatSize(size));
                        }else{
                            voiceDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 5:

                        documentSize += size;
                        documentCount += numFiles;
                        totalSize = totalSize + size;
                        if(documentCount>0){
                            documentDetails.setText(documentCount+" files | "+ FileUtils.formatSize(documentSize));
                        }else{
                            documentDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 6:

                        databaseCount += numFiles;
                        totalSize = totalSize + size;
                        if(databaseCount>0){
                            databaseDetails.setText(databaseCount+" files | "+ FileUtils.formatSize(size));
                        }else{
                            databaseDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 7:

                        gifSize += size;
                        gifCount += numFiles;
                        totalSize = totalSize + size;
                        if(gifCount>0){
                            gifDetails.setText(gifCount+" files | "+ FileUtils.formatSize(gifSize));
                        }else{
                            gifDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 8:

                        profileCount += numFiles;
                        totalSize = totalSize + size;

                        if(profileCount>0){
                            profileDetails.setText(profileCount+" files | "+ FileUtils.formatSize(size));
                        }else{
                            profileDetails.setText(getResources().getString(R.string.no_file));
                        }

                        break;

                    case 9:

                        wallpaperCount += numFiles;
                        totalSize = totalSize + size;
                        if(wallpaperCount>0){
                            wallpaperDetails.setText(wallpaperCount+" files | "+ FileUtils.formatSize(size));
                        }else{
                            wallpaperDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 10:

                        gifSize += size;
                        gifCount += numFiles;
                        totalSize = totalSize + size;
                        if(gifCount>0){
                            gifDetails.setText(gifCount+" files | "+ FileUtils.formatSize(gifSize));
                        }else{
                            gifDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 11:

                        videoSize += size;
                        videoCount += numFiles;
                        totalSize = totalSize + size;
                        if(videoCount>0){
                            videoDetails.setText(videoCount+" files | "+ FileUtils.formatSize(videoSize));
                        }else{
                            videoDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 12:

                        imageSize += size;
                        imageCount += numFiles;
                        totalSize = totalSize + size;
                        if(imageCount>0){
                            imageDetails.setText(imageCount+" files | "+ FileUtils.formatSize(imageSize));
                        }else{
                            imageDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 13:

                        audioSize += size;
                        audioCount += numFiles;
                        totalSize = totalSize + size;
                        if(audioCount>0){
                            audioDetails.setText(audioCount+" files | "+ FileUtils.formatSize(audioSize));
                        }else{
                            audioDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    case 14:

                        documentSize += size;
                        documentCount += numFiles;
                        totalSize = totalSize + size;
                        if(documentCount>0){
                            documentDetails.setText(documentCount+" files | "+ FileUtils.formatSize(documentSize));
                        }else{
                            documentDetails.setText(getResources().getString(R.string.no_file));
                        }
                        break;

                    default:
                        break;

            }
            // The formatSize text is split at spaces into number and unit. A result of 12.5 MB
            // puts 12.5 in totalMbText and " MB" in fileSizeText. A number of exactly 0 leaves
            // totalMbText as it was, while the unit is still set. This relies on the text
            // containing a space.
            String[] sizeFormat = FileUtils.formatSize(totalSize).split(" ");
            if(!sizeFormat[0].equals("0")){
                totalMbText.setText(sizeFormat[0]);
            }
            fileSizeText.setText(" "+sizeFormat[1]);
        }

    }
    /**
     * Codes 10 to 14 hide the same bars as 7, 2, 1, 3 and 5, so a category with two scans loses
     * its bar at whichever call comes first. Unknown codes are ignored.
     */
    @Override
    public void hideProgress(final int type) {
        switch (type) {
            case 1:
                imageProgress.setVisibility(View.GONE);
                break;
            case 2:
                videoProgress.setVisibility(View.GONE);
                break;
            case 3:
                audioProgress.setVisibility(View.GONE);
                break;
            case 4:
                voiceProgress.setVisibility(View.GONE);
                break;
            case 5:
                documentProgress.setVisibility(View.GONE);
                break;
            case 6:
                databaseProgress.setVisibility(View.GONE);
                break;
            case 7:
                gifProgress.setVisibility(View.GONE);
                break;
            case 8:
                profileProgress.setVisibility(View.GONE);
                break;
            case 9:
                wallpaperProgress.setVisibility(View.GONE);
                break;
            case 10:
                gifProgress.setVisibility(View.GONE);
                break;
            case 11:
                videoProgress.setVisibility(View.GONE);
                break;
            case 12:
                imageProgress.setVisibility(View.GONE);
                break;
            case 13:
                audioProgress.setVisibility(View.GONE);
                break;
            case 14:
                documentProgress.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
