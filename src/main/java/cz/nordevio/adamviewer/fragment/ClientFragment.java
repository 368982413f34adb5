/*
 * Builds an input form from the server's form description for one tab, collects the entered
 * values, posts them, and then shows either the returned HTML or a fixed text in a web view in
 * place of the form. onViewCreated or refreshFragmentContent obtains the MobileApps data.
 * onJsonDownload then picks the tab by the position argument, adds one row per item through
 * addFormItem, and records each input widget with its item in result. The submit click walks
 * result to build "i"+id parameters and runs Task, whose onPostExecute uses the stored VOUCHER and
 * VOUCHER_USED preferences to decide between an error, a voucher and a message. Photo rows share
 * the selected* fields with onActivityResult, which stores the picked path on the item and, for
 * camera shots, writes a rotated, resized JPEG back to the same file.
 */
package cz.nordevio.adamviewer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.application.AdamApp;
import cz.nordevio.adamviewer.base.BaseFragment;
import cz.nordevio.adamviewer.listener.OnJsonDownlodListener;
import cz.nordevio.adamviewer.model.AdamResponse;
import cz.nordevio.adamviewer.model.Form;
import cz.nordevio.adamviewer.model.FormRequest;
import cz.nordevio.adamviewer.model.MobileApps;
import cz.nordevio.adamviewer.model.Tab;
import cz.nordevio.adamviewer.model.Vocabulary;
import cz.nordevio.adamviewer.network.AdamClient;
import cz.nordevio.adamviewer.util.AppPreferences;
import cz.nordevio.adamviewer.view.AdamRadioButton;
import cz.nordevio.adamviewer.view.AdamTextView;
import cz.nordevio.adamviewer.view.Button;
import cz.nordevio.adamviewer.view.DropdownButton;
import cz.nordevio.adamviewer.view.EditText;
import cz.nordevio.adamviewer.view.GraphicsHelper;
import cz.nordevio.adamviewer.view.ProgressBar;
import cz.nordevio.adamviewer.view.Spinner;
import cz.nordevio.adamviewer.view.TextViewPrimary;
import cz.nordevio.adamviewer.view.TextViewSecondary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Fragment that renders one tab's form and also acts as the download listener, so both the initial
 * load and a refresh end in onJsonDownload.
 */
public class ClientFragment extends BaseFragment implements OnJsonDownlodListener{

    public static final String TAG = ClientFragment.class.getSimpleName();

    @InjectView(R.id.title)
    private TextViewPrimary formTitle;

    @InjectView(R.id.content)
    private LinearLayout mContentView;

    @InjectView(R.id.webview)
    private WebView webView;

    @InjectView(R.id.after_send_button)
    private Button afterSendButton;

    @InjectView(R.id.after_send_layout)
    private ViewGroup afterSendLayout;

    /**
     * Submit button created in onJsonDownload. Task's onPostExecute shows it again after the
     * request finishes.
     */
    Button button;
    /**
     * Progress bar appended after the submit button. The click handler shows it while the request
     * runs and Task hides it again.
     */
    ProgressBar progressbar;

    /**
     * Request codes for startActivityForResult. onActivityResult compares against them to tell a
     * camera shot from a gallery pick.
     */
    private static final int PICK_FROM_CAMERA = 2;
    private static final int RESULT_LOAD_IMAGE = 3;

    /**
     * File URI passed to the camera as EXTRA_OUTPUT. onActivityResult reads the photo path from
     * this field, not from the returned intent.
     */
    Uri selectedUri;

    /**
     * The selected* fields record which photo row started the pending camera or gallery request.
     * The dialog sets them just before launching the activity, and onActivityResult writes the
     * result into them, so only the most recently started pick is tracked.
     */
    ImageView selectedImageView;
    ImageView selectedButton1;
    Form.Item selectedItem;

    /**
     * Items of the current tab's form, replaced on every onJsonDownload call.
     */
    private List<Form.Item> formItemList;

    /**
     * Stores the tab index in the arguments bundle. onJsonDownload reads it back as the index into
     * getTabList(), so it must be a valid position in that list.
     */
    public static ClientFragment newInstance(int position) {
        ClientFragment fragment = new ClientFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",position);

        fragment.setArguments(bundle);


        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_form, null);
    }

    /**
     * Uses the MobileApps data already held by the base class when present, and downloads it
     * otherwise. Either way the form is built in onJsonDownload.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getMobileApps() == null) {
            AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
        }
        else {
            onJsonDownload(getMobileApps());
        }
    }

    /**
     * Rebuilds the menu from scratch each time. The feedback action is visible only when the
     * loaded apps data has a feedback entry, and the icons are tinted with the primary font colour
     * of the configured colour schema. Without the data (a screen restored before its download)
     * the menu stays empty until the data is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (getMobileApps() == null)
            return;
        inflater.inflate(R.menu.form, menu);

        MenuItem item = menu.findItem(R.id.action_feedback_button);
        if(getMobileApps().getFeedback() != null)
            item.setVisible(true);
        else
            item.setVisible(false);

        item.setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_feedback,AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));
        menu.findItem(R.id.action_push_button).setIcon(GraphicsHelper.getColoredActionBarIcon(getActivity(), R.drawable.icon_notification, AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontPrimary()));

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows the activity's indeterminate progress indicator and downloads the data again.
     * onJsonDownload hides the indicator once the form is rebuilt.
     */
    @Override
    public void refreshFragmentContent() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        AdamClient.getInstance().getMobileAppsData(getAdamApp().getUrl(), this);
    }

    /**
     * Dispatches on the item's HTML type to the matching row builder. Items with a null item, type
     * or HTML type are skipped silently, and any type not listed is ignored. Title and description
     * rows add no entry to result, so they never appear in the submitted parameters.
     */
    public void addFormItem(Form.Item item, LinearLayout formContainer) {
        if (item != null && item.getType() != null && item.getType().getHtmlType() != null) {
            switch (item.getType().getHtmlType()) {
                case radio:
                    addRadioGroup(item, formContainer);
                    break;
                case title:
                    addTitle(item, formContainer);
                    break;
                case description:
                    addDescription(item, formContainer);
                    break;
                case text:
                    addText(item, formContainer);
                    break;
                case textarea:
                    addTextArea(item, formContainer);
                    break;
                case url:
                    addUrl(item, formContainer);
                    break;
                case email:
                    addEmail(item, formContainer);
                    break;
                case date:
                    addDate(item, formContainer);
                    break;
                case time:
                    addTime(item, formContainer);
                    break;
                case number:
                    addNumber(item, formContainer);
                    break;
                case photo:
                    addPhoto(item, formContainer);
                    break;
                case select:
                    addSelect(item, formContainer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tab whose form is shown. Set in onJsonDownload and read later by the submit handler, Task
     * and openVoucher, so none of those may run before the first download completes.
     */
    Tab tab;

    /**
     * Rebuilds the whole form from scratch. result is reset first and the content view is cleared
     * because every add* method appends to both, so a refresh would otherwise duplicate rows and
     * parameters. Rows appear in item order, followed by the submit button and then the hidden
     * progress bar. Finally the stored preferences decide whether the voucher view replaces the
     * form.
     */
    @Override
    public void onJsonDownload(MobileApps apps) {
        // The data can arrive after the screen was left.
        if (getActivity() == null)
            return;
        result = new ArrayList<FormObject>();

        int position = getArguments().getInt("position");
        tab = apps.getTabList().get(position);
        this.mContentView.removeAllViews();
        this.formItemList = tab.getForm().getItemList();

        for (Form.Item item : formItemList)
            addFormItem(item, mContentView);
        formTitle.setText(tab.getForm().getName());

        this.button = addButton(mContentView);
        button.setText(tab.getForm().getSubmitButton());
        // On submit, each recorded widget is read according to its item's type and stored under
        // the key "i" plus the item id. For example, item 7 becomes key "i7". The request carries
        // the form's id and key.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormRequest request = new FormRequest();
                request.setId(tab.getForm().getId());
                request.setKey(tab.getForm().getKey());

                HashMap<String, String> params = new HashMap<String, String>();

                for (FormObject o : ClientFragment.this.result) {
                    // Radio groups are recognised by widget class, not by HTML type. The checked
                    // button's child index equals its selection index because addRadioGroup adds
                    // one button per selection in order. With nothing checked, the index is -1 and
                    // no parameter is sent for that item.
                    if (o.getObject() instanceof RadioGroup) {
                        RadioGroup rg = (RadioGroup) o.getObject();
                        int radioButtonID = rg.getCheckedRadioButtonId();
                        View radioButton = rg.findViewById(radioButtonID);
                        int idx = rg.indexOfChild(radioButton);

                        if (idx != -1)
                            params.put("i" + o.getItem().getId(), o.getItem().getSelectionList().get(idx).getId() + "");

                    }


                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.text)) {
                        EditText et = (EditText) o.getObject();
                        params.put("i" + o.getItem().getId(), et.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.textarea)) {
                        EditText et = (EditText) o.getObject();
                        params.put("i" + o.getItem().getId(), et.getText().toString());
                    }


                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.time)) {
                        DropdownButton et = (DropdownButton) o.getObject();
                        params.put("i" + o.getItem().getId(), et.getText().toString());
                    }

                    // The date row shows "dd.MM.yyyy" and the server receives "yyyy-MM-dd". If the
                    // shown text does not parse, for example when no date was ever picked, d keeps
                    // its initial value, so the current date is sent.
                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.date)) {
                        DropdownButton et = (DropdownButton) o.getObject();

                        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                        Date d = new Date();
                        try {
                            d = df.parse(et.getText().toString());

                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

                        params.put("i" + o.getItem().getId(), sdf2.format(d));
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.url)) {
                        EditText et = (EditText) o.getObject();
                        String value = et.getText().toString();
                        if (value.length() > 0 && !(value.length() > 6 && value.substring(0, 7).equals("http://"))
                                && !value.startsWith("https://"))
                            value = "http://" + value;

                        params.put("i" + o.getItem().getId(), value);
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.email)) {
                        EditText et = (EditText) o.getObject();
                        params.put("i" + o.getItem().getId(), et.getText().toString());
                    }

                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.number)) {
                        EditText et = (EditText) o.getObject();
                        params.put("i" + o.getItem().getId(), et.getText().toString());
                    }

                    // The spinner position indexes the selection list directly, because addSelect
                    // fills the adapter with the selection names in list order.
                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.select)) {
                        Spinner d = (Spinner) o.getObject();
                        params.put("i" + o.getItem().getId(), o.getItem().getSelectionList().get(d.getSelectedItemPosition()).getId() + "");
                    }

                    // Photo values are the file paths stored by onActivityResult, not anything
                    // read from the recorded widget. Only paths containing ".jpg" or ".png" in any
                    // letter case are sent, under the key "photo" + "i" + id. For example, item 3
                    // becomes "photoi3".
                    if (o.getItem().getType().getHtmlType().equals(Form.Type.HtmlType.photo)) {
                        String value = o.getItem().getValue();
                        if (value != null && (value.toLowerCase().contains(".jpg") || value.toLowerCase().contains(".png")))
                            params.put("photo" + "i" + o.getItem().getId(), value);
                    }
                }
                // The button is hidden while the request runs, so a second tap cannot start
                // another Task until onPostExecute shows it again.
                request.setParams(params);
                progressbar.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);

                Task task = new Task(request);
                task.execute();
            }
        });

        // Created after the submit button so that it sits directly below it in the content view.
        progressbar = new ProgressBar(getActivity());
        progressbar.setVisibility(View.GONE);
        mContentView.addView(progressbar);


        getActivity().setProgressBarIndeterminateVisibility(false);

        //Open voucher after already used form
        if (AppPreferences.getPreferences(getActivity(),AppPreferences.Pref.VOUCHER_USED,tab.getForm().getId()).equals("true"))
            openVoucher(tab.getForm().getOnlyOnceText(),tab.getForm().getId());
        //Open voucher
        else if(!AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId()).isEmpty())
            openVoucher(AppPreferences.getPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId()),tab.getForm().getId());
    }

    /**
     * Pairs an input widget with the form item it was built for. The submit loop casts object
     * according to the item's HTML type, so each add* method must store the widget class that loop
     * expects for that type.
     */
    private static class FormObject {
        private Object object;
        private Form.Item item;

        private FormObject() {

        }

        private FormObject(Object object, Form.Item item) {
            this.object = object;
            this.item = item;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public Form.Item getItem() {
            return item;
        }

        public void setItem(Form.Item item) {
            this.item = item;
        }
    }

    /**
     * Widgets recorded in build order. Recreated at the start of onJsonDownload and appended to by
     * every add* method that produces an input.
     */
    List<FormObject> result;

    /**
     * Builds a labelled radio group. Like every input row, the label gets " *" appended when the
     * item is required. The layout variant follows the item's display setting, while the group
     * itself is always set to vertical orientation.
     */
    private void addRadioGroup(final Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_radiogroup, null);
        } else {
            v = inflater.inflate(R.layout.item_form_radiogroup_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        RadioGroup group = (RadioGroup) v.findViewById(R.id.radiogroup1);
        List<Form.Selection> selectionList = item.getSelectionList();

        // One AdamRadioButton per selection in list order. The submit handler relies on this order
        // to map the checked child index back to a selection id.
        for (int i = 0; i < selectionList.size(); i++) {

            AdamRadioButton btn = new AdamRadioButton(getActivity());
            btn.setText(selectionList.get(i).getName());
            group.addView(btn);
        }

        group.setOrientation(RadioGroup.VERTICAL);


        result.add(new FormObject(group, item));
        formContainer.addView(v);
    }

    /**
     * Builds a photo row with a preview image and a picker button tinted with the background
     * primary colour. The button and the item are recorded in result, but the submitted value
     * later comes from item.getValue(), which onActivityResult sets.
     */
    private void addPhoto(final Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_imagepicker, null);
        } else {
            v = inflater.inflate(R.layout.item_form_imagepicker_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());


        TextViewSecondary tv1 = (TextViewSecondary) v.findViewById(R.id.tv1);
        final ImageView imageView = (ImageView) v.findViewById(R.id.iv1);
        final ImageView button1 = (ImageView) v.findViewById(R.id.button1);
        button1.getDrawable().setColorFilter(AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getBgPrimary(), PorterDuff.Mode.SRC_ATOP);


        // Offers camera (first entry) or gallery (second entry) with labels taken from the stored
        // vocabulary. Both branches set the selected* fields before launching, so onActivityResult
        // knows which row and item to update.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
                String[] items = {vocabulary.get("form_dialog_from_camera"), vocabulary.get("form_dialog_from_galery")};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.select_dialog_item, items);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(vocabulary.get("form_dialog_select_image"));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int dialogItem) {
                                if (dialogItem == 0) {
                                    selectedImageView = imageView;
                                    selectedButton1 = button1;
                                    selectedItem = item;
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    // The camera writes to "photo_" plus the item id plus ".jpg"
                                    // in external storage. For example, item 4 uses "photo_4.jpg",
                                    // so taking another photo for the same item reuses that file.
                                    File file = new File(Environment.getExternalStorageDirectory(),
                                            "photo_" + item.getId() + ".jpg");
                                    Uri imageCaptureUri = Uri.fromFile(file);
                                    selectedUri = imageCaptureUri;
                                    Log.d("test", imageCaptureUri.toString());
                                    try {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
                                        intent.putExtra("return-data", true);
                                        startActivityForResult(intent, PICK_FROM_CAMERA);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    dialog.cancel();
                                } else {
                                    selectedImageView = imageView;
                                    selectedButton1 = button1;
                                    selectedItem = item;
                                    Intent i = new Intent(
                                            Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                                }
                            }
                        });


                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        formContainer.addView(v);
        result.add(new FormObject(button1, item));
    }

    /**
     * Handles both picker results. Anything other than RESULT_OK only logs, leaving the item's
     * value and preview unchanged. On success, the chosen file path becomes the item's value,
     * which the submit handler later sends, and the preview is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            Log.d("test", ">>error");
        } else {
            Log.d("test", ">>resultCode " + resultCode + " requestCode " + requestCode);

            String picturePath = "";

            Bitmap bitmap;
            // Gallery pick: the content URI is resolved to a file path through the MediaStore DATA
            // column, and that path is passed to shrinkBitmap with 200 and 100 to produce
            // the preview.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && data != null) {

                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);

                bitmap = shrinkBitmap(picturePath, 200, 100);
                cursor.close();

                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);
            } else if (requestCode == PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK && data != null
                    || resultCode == Activity.RESULT_OK) {


                // Camera shot: the path comes from the URI saved when the camera was launched. The
                // EXIF orientation decides the rotation, where 90 and 180 rotate the bitmap and
                // any other value leaves it as decoded.
                Uri selectedImage = selectedUri;
                picturePath = selectedImage.getPath();

                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(picturePath);
                    Log.d("test", "orientation accepted");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                try {
                    ei.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();

                }
                Log.d("test", "orientation" + orientation);

                bitmap = shrinkBitmap(picturePath, 100, 100);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = convertBitmapToCorrectOrientation(bitmap, 180);
                        break;
                    default:
                        break;
                }

                selectedItem.setValue(picturePath);
                selectedImageView.setImageBitmap(bitmap);


                // A second, larger decode with 2500 by 2500 limits is rotated the same way and
                // written back over the original file as JPEG at quality 80. The path sent on
                // submit therefore points to this rewritten image.
                Bitmap newBitmap = shrinkBitmap(picturePath, 2500, 2500);

                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        newBitmap = convertBitmapToCorrectOrientation(newBitmap, 180);
                        break;
                    default:
                        break;
                }

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(picturePath));

                    if (fos != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
            selectedImageView.setVisibility(View.VISIBLE);
            Log.d("test", "picturePath " + picturePath);
        }
    }

    private Bitmap decodeFile(String fPath) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fPath, o);
        final int REQUIRED_SIZE = 70;
        int width_tmp = o.outWidth, height_tmp = o.outHeight;


        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();

        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(fPath, o2);
    }

    /**
     * Rotates by the given degrees through a matrix applied to the whole bitmap and returns a new
     * bitmap. For example, a 100 by 60 bitmap rotated by 90 comes back as 60 by 100.
     */
    public static Bitmap convertBitmapToCorrectOrientation(Bitmap photo,
                                                           int orientation) {
        Log.d("test", "rotate " + orientation);
        int w = photo.getWidth();
        int h = photo.getHeight();
        Matrix mtx = new Matrix();
        mtx.preRotate(orientation);

        return Bitmap.createBitmap(photo, 0, 0, w, h, mtx, false);
    }

    Bitmap shrinkBitmap(String file, int width, int height) {
        BitmapFactory.Options bitopt = new BitmapFactory.Options();
        bitopt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file, bitopt);
        int h = (int) Math.ceil(bitopt.outHeight / (float) height);
        int w = (int) Math.ceil(bitopt.outWidth / (float) width);


        if (h > 1 || w > 1) {
            if (h > w) {
                bitopt.inSampleSize = h;

            } else {
                bitopt.inSampleSize = w;
            }
        }
        bitopt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, bitopt);

    }


    /**
     * Builds a labelled text field limited to number input. Its text is sent unchanged on submit.
     */
    private void addNumber(Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_edittext, null);
        } else {
            v = inflater.inflate(R.layout.item_form_edittext_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        EditText et1 = (EditText) v.findViewById(R.id.et1);
        et1.setInputType(InputType.TYPE_CLASS_NUMBER);

        result.add(new FormObject(et1, item));
        formContainer.addView(v);
    }

    /**
     * Builds a labelled text field with the email address input variation. Its text is sent
     * unchanged on submit.
     */
    private void addEmail(Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_edittext, null);
        } else {
            v = inflater.inflate(R.layout.item_form_edittext_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        EditText et1 = (EditText) v.findViewById(R.id.et1);
        et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        result.add(new FormObject(et1, item));
        formContainer.addView(v);
    }

    private void addUrl(Form.Item item, LinearLayout formContainer) {
        {


            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            View v;
            if (item.getDisplay() == Form.Item.Display.in_line) {
                v = inflater.inflate(R.layout.item_form_edittext, null);
            } else {
                v = inflater.inflate(R.layout.item_form_edittext_vertical, null);

            }

            if (item.isRequired())
                ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
            else
                ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

            EditText et1 = (EditText) v.findViewById(R.id.et1);
            et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);

            result.add(new FormObject(et1, item));
            formContainer.addView(v);
        }
    }

    /**
     * Builds a dropdown button that opens a date picker initialised to today. The chosen date is
     * written into the button text as "dd.MM.yyyy", which the submit handler parses back.
     */
    private void addDate(final Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_dropdown_button, null);
        } else {
            v = inflater.inflate(R.layout.item_form_dropdown_button_vertical, null);
        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        final DropdownButton dropdown1 = (DropdownButton) v.findViewById(R.id.dropdown1);
        dropdown1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months and Date months both count from zero, so
                                // monthOfYear passes through unchanged. Date stores years offset
                                // from 1900, which is why 1900 is subtracted. The three are set
                                // at once, so a day that today's month lacks doesn't roll over.
                                Date d = new Date(year - 1900, monthOfYear, dayOfMonth);

                                SimpleDateFormat dateFormat = new SimpleDateFormat(
                                        "dd.MM.yyyy");

                                dropdown1.setText(dateFormat.format(d));

                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
        });

        // Every row inflates the same layout id, so the button gets a per-call id. The modulo
        // keeps the millisecond count within int range before the cast.
        dropdown1.setId((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        result.add(new FormObject(dropdown1, item));
        formContainer.addView(v);
    }

    /**
     * Builds a dropdown button that opens a 24-hour time picker initialised to the current time.
     * The submit handler sends the button text unchanged.
     */
    private void addTime(final Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v;

        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_dropdown_button, null);
        } else {
            v = inflater.inflate(R.layout.item_form_dropdown_button_vertical, null);
        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        final DropdownButton dropdown1 = (DropdownButton) v.findViewById(R.id.dropdown1);
        final TimePickerDialog.OnTimeSetListener timeDate = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {

                // Minutes are zero-padded and hours are not. For example, 9 and 5 give "9:05",
                // while 14 and 30 give "14:30".
                dropdown1.setText(hours + ":" + (minutes < 10 ? "0" + minutes : minutes + ""));
            }
        };
        dropdown1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Date d = new Date();
                TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                        timeDate, d.getHours(), d.getMinutes(), true);

                tpd.show();
            }
        });

        dropdown1.setId((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        result.add(new FormObject(dropdown1, item));
        formContainer.addView(v);
    }

    /**
     * Builds a single-line labelled text field. The field gets a random id below 100000 because
     * every row inflates the same layout id.
     */
    private void addText(Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_edittext, null);
        } else {
            v = inflater.inflate(R.layout.item_form_edittext_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        EditText et1 = (EditText) v.findViewById(R.id.et1);
        et1.setId((int) (Math.random() * 100000));
        result.add(new FormObject(et1, item));
        formContainer.addView(v);
    }

    /**
     * Same as addText but with the multi-line textarea layout. The text is sent unchanged on
     * submit.
     */
    private void addTextArea(Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_textarea, null);
        } else {
            v = inflater.inflate(R.layout.item_form_textarea_vertical, null);

        }

        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        EditText et1 = (EditText) v.findViewById(R.id.et1);
        et1.setId((int) (Math.random() * 100000));
        result.add(new FormObject(et1, item));
        formContainer.addView(v);
    }

    /**
     * Builds a labelled spinner whose entries are the selection names in list order. The submit
     * handler maps the selected position straight back to the selection at the same index.
     */
    private void addSelect(final Form.Item item, LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;

        if (item.getDisplay() == Form.Item.Display.in_line) {
            v = inflater.inflate(R.layout.item_form_dropdown, null);
        } else {
            v = inflater.inflate(R.layout.item_form_dropdown_vertical, null);

        }


        if (item.isRequired())
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel() + " *");
        else
            ((TextView) v.findViewById(R.id.tv1)).setText(item.getLabel());

        Spinner dropdown1 = (Spinner) v.findViewById(R.id.dropdown1);

        List<Form.Selection> selectionList = item.getSelectionList();

        String[] selectionNames = new String[selectionList.size()];

        for (int i = 0; i < selectionList.size(); i++) {
            selectionNames[i] = selectionList.get(i).getName();
        }

        ArrayAdapter<String> selectionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_dropdown, selectionNames) {
        };
        selectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        dropdown1.setAdapter(selectionAdapter);

        dropdown1.setId((int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        result.add(new FormObject(dropdown1, item));
        formContainer.addView(v);
    }


    /**
     * Adds a heading row showing the item's label. It records nothing in result, so it contributes
     * no parameter on submit.
     */
    private void addTitle(Form.Item formItem, LinearLayout formContainer) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v;
        v = inflater.inflate(R.layout.item_form_title, null);

        ((TextView) v.findViewById(R.id.tv1)).setText(formItem.getLabel());
        formContainer.addView(v);
    }

    /**
     * Adds the item's label as 15dip normal-weight text with a 10dp bottom margin. No input is
     * recorded for it.
     */
    private void addDescription(Form.Item item, LinearLayout formContainer) {

        AdamTextView tv1 = new AdamTextView(getActivity());
        tv1.setText(item.getLabel());
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv1.setTypeface(null, Typeface.NORMAL);

        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(formContainer.getLayoutParams());
        params.setMargins(0, 0, 0, getDpSize(10));

        formContainer.addView(tv1, params);
    }


    /**
     * Adds the submit row with the vocabulary's required-fields message and returns the button so
     * the caller can set its text and click handler.
     */
    private Button addButton(LinearLayout formContainer) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_form_button, null);
        Button btn1 = (Button) v.findViewById(R.id.buttonSubmit);

        TextView tv1 = (TextView) v.findViewById(R.id.tv1);
        final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
        tv1.setText(vocabulary.get("form_must_be_fill_message"));

        formContainer.addView(v);

        return btn1;
    }

    @Override
    public void onResponse(AdamResponse result) {
        super.onResponse(result);

        if (result.hasError()) {
            return;
        }
        if (getActivity() != null) {

        }
    }

    @Override
    public void onErrorDownload(String messageRes) {
    }

    /**
     * Posts the collected form in the background. Any ParseException or IOException becomes an
     * empty string, which onPostExecute then treats as an error.
     */
    private class Task extends AsyncTask<String, Void, String> {
        FormRequest request;

        Task(FormRequest request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return AdamClient.getInstance().sendFormMultipartRequest(request);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        /**
         * Restores the submit button first, then decides what to show. The order of checks is: a
         * non-empty error shows an error dialog, an already-used form shows the only-once text, an
         * HTML response is stored under VOUCHER and shown as the voucher, and otherwise the
         * response message is shown.
         */
        @Override
        protected void onPostExecute(String result) {
            // The reply can arrive after the screen was left; it is dropped then.
            if (getActivity() == null)
                return;
            progressbar.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            JSONObject json = null;

            // An empty or malformed body leaves json null. If building AdamResponse then throws,
            // the response carries the vocabulary's no-internet error text, so the user sees the
            // error dialog.
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AdamResponse response = new AdamResponse();
            try {
                response = new AdamResponse(json);
            } catch (Exception e) {
                response.setError(Vocabulary.getFromPreferences(getActivity()).get("other_error_no_internet"));
            }

            // Check if there is some error message
            if (response.getError() != null && response.getError().length() > 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(Vocabulary.getFromPreferences(getActivity()).get("other_error"))
                        .setMessage(response.getError())
                        .setNeutralButton("OK", null).show();
            }
            //If has already used form
            else if (AppPreferences.getPreferences(
                    getActivity(),
                    AppPreferences.Pref.VOUCHER_USED,
                    tab.getForm().getId()).equals("true"))
                openVoucher(tab.getForm().getOnlyOnceText(),tab.getForm().getId());

            //If HTML is returned show it as a voucher
            else if (response.getType() == AdamResponse.Type.html) {

                AppPreferences.setPreferences(getActivity(), AppPreferences.Pref.VOUCHER, tab.getForm().getId(), response.getHtml());

                openVoucher(response.getHtml(),tab.getForm().getId());

            } else {
                //remember that form has already used
                if (!tab.getForm().isMultiResponse()) {
                    AppPreferences.setPreferences(
                            getActivity(),
                            AppPreferences.Pref.VOUCHER_USED,
                            tab.getForm().getId(),
                            "true");
                    openVoucher(tab.getForm().getOnlyOnceText(),tab.getForm().getId());
                }

                new AlertDialog.Builder(getActivity())
                        .setMessage(response.getMessage())
                        .setNeutralButton("OK", null).show();

            }
        }
    }

    /**
     * Replaces the form with the after-send layout and loads the given HTML wrapped in a div
     * coloured with the secondary font colour. Once the form is marked used, the after-send button
     * stays hidden, so only the text is shown.
     */
    void openVoucher(String html, final int formId) {

        if (AppPreferences.getPreferences(
                getActivity(),
                AppPreferences.Pref.VOUCHER_USED,
                tab.getForm().getId()).equals("true"))
            afterSendButton.setVisibility(View.GONE);

        this.webView.loadDataWithBaseURL(null, "<div style='color:"+AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString()+"'>"+html +"</div>", "text/html", "utf-8", null);
        this.webView.setBackgroundColor(AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getBgSecondary());
        // The after-send button asks for confirmation. On yes, a single-response form is marked
        // used and its only-once text replaces the voucher. A multi-response form instead returns
        // to the form and clears the stored VOUCHER to "", so the isEmpty check in onJsonDownload
        // no longer reopens it.
        afterSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                    if (!tab.getForm().isMultiResponse()) {
                                        AppPreferences.setPreferences(
                                                getActivity(),
                                                AppPreferences.Pref.VOUCHER_USED,
                                                tab.getForm().getId(),
                                                "true");

                                        webView.loadDataWithBaseURL(null, "<div style='color:"+AdamApp.getInstance().getMobileApps().getConfig().getColorSchema().getFontSecondaryString()+"'>"+tab.getForm().getOnlyOnceText() +"</div>", "text/html", "utf-8", null);

                                        afterSendButton.setVisibility(View.GONE);
                                    } else {
                                        afterSendLayout.setVisibility(View.GONE);
                                        mContentView.setVisibility(View.VISIBLE);
                                        AppPreferences.setPreferences(
                                                getActivity(),
                                                AppPreferences.Pref.VOUCHER,
                                                formId,
                                                "");
                                    }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final Vocabulary vocabulary = Vocabulary.getFromPreferences(getActivity());
                builder.setMessage(vocabulary.get("form_dialog_use_html_message"))
                        .setPositiveButton(vocabulary.get("form_dialog_answer_yes"), dialogClickListener)
                        .setNegativeButton(vocabulary.get("form_dialog_answer_no"), dialogClickListener).show();
            }
        });
        afterSendLayout.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }


}
