/*
 * Lets the signed-in user view and edit their profile: it builds a form from the session's stored
 * profile JSON, collects the values on save and posts them, and uploads a new avatar or per-field
 * images. onCreateView binds the fixed views and loads the avatar thumbnail. onViewCreated then
 * runs populateProfileFields before initFormFields, because initFormFields reads the hasPhoneField
 * and hasFirstNameField flags that populateProfileFields sets. Each added view is tagged with its
 * field key, and submitProfile finds it again by that tag. Image picks start in requestImagePick
 * and come back in onActivityResult, where request code 0 means the avatar and 1 means a file
 * field. Network calls run in AsyncTasks that share one progressDialog.
 */
package analytics

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.satyblissed.learn.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.HomeScreenActivity

import utils.AppUtils
import helpers.DimenUtil
import utils.UserSession

import java.io.IOException
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import s6.GlideOptions

import t7.ViewTintUtils

import z6.ImageRequestOptions

import network.ApiClient
import network.ApiResponse

class EditProfileFragment : Fragment() {
    /**
     * Set in onCreateView when the packageName string resource contains "sampleacademy". It then
     * caps phone input at 10 characters and makes onSaveClicked reject any other length.
     */
    private var limitPhoneToTenDigits: Boolean = false
    private var dynamicUploadButton: ImageView? = null
    private var shortAnimTime = 0
    private var zoomOutFrame: FrameLayout? = null
    private var zoomInFrame: FrameLayout? = null
    private var container: LinearLayout? = null
    private lateinit var cameraIcon: ImageView
    private lateinit var zoomOutImage: ImageView
    private lateinit var zoomInImage: ImageView
    private var closeIcon: ImageView? = null
    private lateinit var innerContainer: LinearLayout
    /**
     * Shared by all three AsyncTasks in this class. Each onPreExecute creates it only when it is
     * null, so its message is the one set by whichever task created it.
     */
    var progressDialog: ProgressDialog? = null
    private lateinit var emailLabel: TextView
    private lateinit var phoneLabel: TextView
    /**
     * Set by populateProfileFields for every profile field entry, so any non-empty
     * userProfileFields array turns it on. It then makes the name field visible and makes
     * submitProfile send "fname".
     */
    private var hasFirstNameField = false
    /**
     * True only when a profile field entry has the key "phone", compared without case.
     * initFormFields then shows and fills the phone row, and submitProfile may send "phone".
     */
    private var hasPhoneField = false
    /**
     * Holds the phone entry's isEditable flag. initFormFields combines it with "field is empty" to
     * decide whether the phone can be changed.
     */
    private var isPhoneEditable = false
    /**
     * Lets submitProfile walk userProfileFields and validate the added views. It is set under the
     * same condition as hasFirstNameField.
     */
    private var hasExtraFields = false
    private lateinit var session: UserSession
    private var firstNameValue: String = ""
    private var phoneValue: String = ""
    private var phoneDisplayName: String = ""
    /**
     * Final phone editability worked out in initFormFields. onSaveClicked and submitProfile only
     * read and send the phone when it is true.
     */
    private var isPhoneEnabled: Boolean = true
    private lateinit var app: ApplicationLevel
    /**
     * Maps a file field's key to the server file name. It is seeded from saved user data and
     * replaced after each successful uploadProfileField. submitProfile sends an entry only when
     * its value is non-empty.
     */
    private val uploadedFileUrls = hashMapOf<String, String?>()
    /**
     * Key and preview view of the file field whose image pick is in progress. pickImageForField
     * sets them, and onActivityResult and uploadProfileField read them.
     */
    private var pendingFileKey: String? = null
    private var pendingImage: ImageView? = null
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var phoneContainer: LinearLayout
    private lateinit var phoneField: EditText
    private lateinit var firstNameLabel: TextView
    private lateinit var firstNameField: EditText
    private lateinit var emailField: EditText
    private lateinit var dummyView: EditText
    private lateinit var saveButton: Button
    private var glideManager: RequestManager? = null
    private var stateLabel: TextView? = null
    private lateinit var statesSpinner: Spinner
    private lateinit var stateLayout: LinearLayout

    /**
     * Named companion holding one helper. onSaveClicked calls it through the KeyboardHelper name.
     */
    companion object KeyboardHelper {
        fun hideKeyboard(activity: Activity?, view: View) {
            // The activity!! throws when the fragment is not attached. The token taken from the
            // given view identifies the window whose soft keyboard is hidden.
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.applicationWindowToken,0)
        }
    }

    private fun  formatRequiredLabel (isRequired: Boolean) : String {
        // Appended to a field's display name to mark it as required, so "City" becomes "City*".
        return if (isRequired) "*" else ""
    }

    /**
     * Looks up a stored GST state name in the state_list array without regard to case, so "kerala"
     * matches "Kerala".
     */
    private fun findStateIndex(state: String): Int {
        val states = resources.getStringArray(R.array.state_list)
        for (index in states.indices) {
            if (states[index].equals(state,true))
                return index
        }
        // An unknown or missing name selects the first array entry. submitProfile treats "*Select
        // State" as no choice.
        return 0//default index
    }

    /**
     * Inflated without attaching to the parent, as the fragment manager attaches the view. The
     * apply block binds every lateinit view before onViewCreated runs.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.edit_profile_fragment, parent, false).apply {
        zoomOutFrame = findViewById<FrameLayout>(R.id.frame_zoom_out)
        zoomInFrame = findViewById<FrameLayout>(R.id.frame_zoom_in)
        container = findViewById<LinearLayout>(R.id.container_1)
        cameraIcon = findViewById<ImageView>(R.id.icon_image_view)
        zoomOutImage = findViewById<ImageView>(R.id.zoom_out_image)
        zoomInImage = findViewById<ImageView>(R.id.zoom_in_image)
        closeIcon = findViewById<ImageView>(R.id.img_close)
        countryCodePicker = findViewById<CountryCodePicker>(R.id.ccp)
        phoneContainer = findViewById<LinearLayout>(R.id.phone_number_container)
        stateLayout = findViewById<LinearLayout>(R.id.states_list_container)
        statesSpinner = findViewById<Spinner>(R.id.state_spinner)

        val txtTitle = findViewById<AppCompatTextView>(R.id.txt_title)
        emailLabel = findViewById<TextView>(R.id.tv_profile_email)
        phoneLabel = findViewById<TextView>(R.id.tv_profile_phone)
        stateLabel = findViewById<TextView>(R.id.tv_state)


        //dynamic views
        innerContainer = findViewById<LinearLayout>(R.id.inner_container)

        //static views
        firstNameLabel = findViewById<TextView>(R.id.tv_first_name)
        emailField = findViewById<EditText>(R.id.edit_profile_email)
        saveButton = findViewById<Button>(R.id.save_button)
        phoneField = findViewById<EditText>(R.id.edit_profile_phone)
        firstNameField = findViewById<EditText>(R.id.first_name)
        dummyView = findViewById<EditText>(R.id.dummy_view)

        app = ApplicationLevel.getInstance()

        // Stored but only read here, so this is the platform's short animation duration in
        // milliseconds.
        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        val packageNameString = resources.getString(R.string.packageName)

        if(packageNameString.contains("sampleacademy"))
            limitPhoneToTenDigits = true

        session = UserSession.getInstance(activity)

        // Glide.with(activity!!) throws if the fragment is detached. This manager loads all the
        // images on this screen.
        glideManager =  Glide.with(activity!!)

        // The profilePicVersion user field goes into the query string, so a new version gives a
        // new URL and Glide does not reuse the cached thumbnail.
        val thumbUrl = app.getHostUrl() + "profile/" + app.getCurrentUserId() + "/thumb?&v=" + session.getUserField("profilePicVersion")
        // Both avatar views load the same thumbnail and show the avatar drawable until it arrives.
        // onActivityResult swaps both when a new picture is picked.
        glideManager!!.asBitmap().load(thumbUrl).apply(ImageRequestOptions.avatarOptions()).placeholder(R.drawable.avatar).into(zoomOutImage)
        glideManager!!.asBitmap().load(thumbUrl).apply(ImageRequestOptions.avatarOptions()).placeholder(R.drawable.avatar).into(zoomInImage)
        cameraIcon.setOnClickListener {
            onCameraClick(it)
        }

        // static views
        txtTitle.setText(app.getLabel(R.string.edit_profile, "edit_profile"))
        firstNameLabel.setText(app.getLabel(R.string.name, "name"))
        emailLabel.setText(app.getLabel(R.string.email, "email"))
        phoneLabel.setText(app.getLabel(R.string.phone, "phone"))

        firstNameField.hint = app.getLabel(R.string.name, "name")
        emailField.hint = app.getLabel(R.string.email, "email")
        phoneField.hint = app.getLabel(R.string.phone, "phone")
        saveButton.text = app.getLabel(R.string.save, "save")


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. populateProfileFields must run before initFormFields, because it
        // sets hasPhoneField, hasFirstNameField, phoneDisplayName and isPhoneEditable, which
        // initFormFields uses.
        setupCloseButton()
        populateProfileFields()
        initFormFields()
    }

    private fun onCameraClick(v: View?) {
        // Request code 0 marks the avatar pick in onActivityResult, while code 1 marks a file
        // field.
        requestImagePick(0)
    }



    /**
     * Builds the form from the session's userProfileFields array, one entry at a time. A "phone"
     * entry only sets up the fixed phone row. A "list" entry becomes a spinner, "radio" becomes a
     * radio group, and "file" becomes an image upload row. Anything else becomes an EditText, with
     * number and date variants. Each view is tagged with its key so submitProfile can find it. A
     * JSONException stops the loop and keeps whatever views were already added.
     */
    private fun populateProfileFields() {
        try {
            val profileObject = session.getUserProfileJson()
            val userData = JSONObject(session.getUserDataJson())
            //handle states
            if(session.getCurrency() == "INR") {
                stateLayout.visibility = View.VISIBLE
                if(userData.has("gstState")) {
                    val state = userData.getString("gstState")
                    statesSpinner.setSelection(findStateIndex(state))
                }
            } else {
                stateLayout.visibility = View.GONE
            }
            if (profileObject.has("userProfileFields")) {
                val context: Context = activity!!
                val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val jsonArray: JSONArray = profileObject.getJSONArray("userProfileFields")
                val padding = AppUtils.dpToPx(context, resources.getInteger(R.integer.login_screen_editbox_width))
                val padding1 = AppUtils.dpToPx(context, 40)
                val layoutParams = LinearLayout.LayoutParams(padding, padding1)

                layoutParams.setMargins(0, DimenUtil.dpToPx(10.toFloat()), 0, DimenUtil.dpToPx(10.toFloat()))
                val len = jsonArray.length()
                // These flags are set inside the loop, so they stay false when the array is empty,
                // and then only the email row remains for a user to see.
                for (i in 0 until len) {
                    hasExtraFields = true
                    hasFirstNameField = true
                    firstNameField.visibility = View.VISIBLE
                    firstNameLabel.visibility = View.VISIBLE
                    val obj = jsonArray.getJSONObject(i)
                    val key = obj.getString("key")
                    val isEditable = obj.optBoolean("isEditable", true)
                    val isRequired = obj.optBoolean("isRequired", true)
                    if (key.equals("phone", ignoreCase = true)) {
                        hasPhoneField = true
                        phoneDisplayName = obj.getString("displayName")
                        phoneLabel.text = "${obj.getString("displayName")}${formatRequiredLabel(isRequired)}"
                        isPhoneEditable = isEditable
                        // The phone entry adds no view of its own. initFormFields fills the fixed
                        // phone row using the values recorded here.
                        continue
                    }

                    if(obj.has("type") && obj.getString("type").equals("list",ignoreCase = true))
                    {
                        val dynamicSpinner = inflate.inflate(R.layout.new_dynamic_spinner, null) as LinearLayout
                        val stateSpinner = dynamicSpinner.findViewById<View>(R.id.state_spinner) as Spinner
                        val stateLabel = dynamicSpinner.findViewById<View>(R.id.tv_state) as TextView
                        stateLabel.text = "${obj.getString("displayName")}${formatRequiredLabel(isRequired)}"
                        // The spinner's tag is the field key, which submitProfile uses with
                        // findViewWithTag to read the selection back.
                        stateSpinner.tag = key
                        val listItems = AppUtils.buildSpinnerList(obj.getString("displayName"), obj.getJSONArray("listValues"))
                        val adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, listItems)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        stateSpinner.adapter = adapter
                        val response = userData.has(key)
                        if (response) {
                            // The saved value is located with AppUtils.indexOfValue. The spinner
                            // is disabled only when a saved value exists and the field is not
                            // editable, so an empty field stays changeable.
                            stateSpinner.setSelection(AppUtils.indexOfValue(userData.getString(key), listItems))
                            stateSpinner.isEnabled = isEditable
                        }
                        innerContainer.addView(dynamicSpinner)
                        continue
                    }

                    if(obj.has("type") && obj.getString("type").equals("radio",ignoreCase = true))
                    {
                        val dynamicRardioGroup = inflate.inflate(R.layout.new_dynamic_radio_button_container, null) as LinearLayout
                        var rg_lp = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        rg_lp.setMargins(5, 0, 0, 0)
                        dynamicRardioGroup.setLayoutParams(rg_lp)
                        val radioLabel = dynamicRardioGroup.findViewById<View>(R.id.radio_button_label) as TextView
                        radioLabel.text = "${obj.getString("displayName")}${formatRequiredLabel(isRequired)}"
                        val radioGroup = dynamicRardioGroup.findViewById<View>(R.id.radio_group) as RadioGroup
                        // Tagged with the key so submitProfile can read the checked button's text.
                        radioGroup.tag = key

                        val response = userData.has(key)
                        val listValues = obj.getJSONArray("listValues")
                        for(counter in 0 until listValues.length()) {
                            val radioButton = RadioButton(activity)
                            radioButton.typeface = ResourcesCompat.getFont(
                                requireContext(),
                                R.font.inter_regular_400
                            )
                            radioButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNeutral30))
                            // Generated ids let RadioGroup track which button is checked and let
                            // submitProfile find it through getCheckedRadioButtonId.
                            radioButton.id = View.generateViewId()
                            radioButton.text = listValues.getString(counter)
                            if(response) {
                                // Existing values are matched to options without regard to case,
                                // so a saved "male" checks an option labelled "Male".
                                if(listValues.getString(counter).equals(userData.getString(key),ignoreCase = true))
                                    radioButton.isChecked = true
                            }
                            if(response) {
                                radioButton.isEnabled = isEditable
                            }
                            radioGroup.addView(radioButton)
                        }
                        if(response) {
                            radioGroup.isEnabled = isEditable
                        }
                        innerContainer.addView(dynamicRardioGroup)
                        continue
                    }

                    if (obj.has("type") && obj.getString("type").equals("file",ignoreCase = true)) {

                        val response = userData.has(key)

                        val dynamicFileUpload = inflate.inflate(R.layout.new_dynamic_file_upload_container, null) as LinearLayout

                        val imageItemView = dynamicFileUpload.findViewById<View>(R.id.img_file) as ImageView
                        val labelStateProfile = dynamicFileUpload.findViewById<View>(R.id.tv_profile_label) as TextView
                        // This field holds the button of the entry being built; a pick records its
                        // entry's button again, which onActivityResult hides after the pick.
                        dynamicUploadButton = dynamicFileUpload.findViewById<ImageView>(R.id.dynamic_upload_button)
                        val uploadButton = dynamicUploadButton
                        labelStateProfile.text = "${obj.getString("displayName")}${formatRequiredLabel(isRequired)}"
                        // The label, not the image, carries the key. uploadProfileField finds this
                        // TextView by tag and writes the picked file name into it.
                        labelStateProfile.tag = (key)
                        if (response) {
                            dynamicUploadButton?.visibility = View.GONE
                            val fileName = userData.getString(key)
                            println("imagName $fileName")
                            // Seeding the map lets a save send the previously uploaded file again
                            // when the user picks nothing new.
                            uploadedFileUrls[key] = fileName
                            // Auth query parameters are joined with "&" when the stored name
                            // already has a "?v=" query, and with "?" otherwise. For example
                            // "a.png?v=3" becomes "a.png?v=3&authToken=..." and "a.png" becomes
                            // "a.png?authToken=...".
                            val finalUrl =  if(fileName.contains("?v=")) fileName + "&authToken=" + app.getAuthToken() + "&userId=" + app.getCurrentUserId() + "&orgId=" + app.getOrgId() + "&mobile=mobile" else fileName + "?authToken=" + app.getAuthToken() + "&userId=" + app.getCurrentUserId() + "&orgId=" + app.getOrgId()+ "&mobile=mobile"
                            val url = app.getHostUrl() + "profile/images/" + finalUrl
                            if (finalUrl.isNotEmpty()) {
                                dynamicUploadButton?.visibility = View.GONE
                            }
                            imageItemView.visibility = View.VISIBLE
                            // override(Int.MIN_VALUE) is Glide's original-size marker, so the
                            // image is not resized to the view.
                            glideManager?.load(url)?.transition(GlideOptions.defaultTransition())?.override(Int.MIN_VALUE)?.into(imageItemView)
                            if(isEditable)
                                dynamicUploadButton?.alpha = 1.0f
                            else
                                dynamicUploadButton?.alpha = 0.4f

                            dynamicUploadButton?.isEnabled = isEditable
                        } else {
                            dynamicUploadButton?.visibility = View.VISIBLE
                        }
                        // The listener captures this entry's own key, image and button. Because
                        // dynamicUploadButton is overwritten for each file entry, uploadButton
                        // keeps the right one for the click.
                        dynamicUploadButton?.setOnClickListener(View.OnClickListener {
                            if (isEditable)
                                pickImageForField(key, imageItemView, uploadButton)
                        })
                        imageItemView.setOnClickListener(View.OnClickListener {
                            if (isEditable)
                                pickImageForField(key, imageItemView, uploadButton)
                        })
                        innerContainer.addView(dynamicFileUpload)
                        continue
                    }
                    val dynamicEditText = inflate.inflate(R.layout.new_dynamic_edit_text, null)
                    val editField = dynamicEditText.findViewById<View>(R.id.edit_text_view) as EditText
                    val labelStateProfile = dynamicEditText.findViewById<View>(R.id.tv_profile_label) as TextView
                    editField.hint = obj.getString("displayName")
                    labelStateProfile.text = "${obj.getString("displayName")}${formatRequiredLabel(isRequired)}"
                    var lp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    lp.setMargins(0, DimenUtil.dpToPx(6.toFloat()), 0, DimenUtil.dpToPx(6.toFloat()))
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                    editField.setLayoutParams(lp)
                    editField.tag = (key)

                    // Only "number" gets a numeric keyboard, and every other type including "date"
                    // gets text input.
                    if(obj.optString("type").equals("number",ignoreCase = true)) {
                        editField.inputType = InputType.TYPE_CLASS_NUMBER
                    } else {
                        editField.inputType = InputType.TYPE_CLASS_TEXT
                    }
                    if (obj.optString("type").equals("date",ignoreCase = true)) {

                        // Not focusable, so a tap runs the click listener and opens the date
                        // picker instead of the keyboard.
                        editField.setFocusable(false)
                        val leftDrawable: Drawable? = ContextCompat.getDrawable(requireContext(), R.drawable.ic_date_new)
                        // The calendar icon goes in the end (right) slot even though the variable
                        // is named leftDrawable.
                        editField.setCompoundDrawablesWithIntrinsicBounds(null, null, leftDrawable, null)
                        ViewTintUtils.tintCompoundDrawables(editField, R.color.colorNeutral50)

                        editField.setOnClickListener { view: View? ->
                            showDatePicker(editField, view)
                        }
                    }

                    // Only a non-empty saved value is shown. An empty field is never disabled,
                    // even when isEditable is false, so the user can still fill it in.
                    if (userData.has(key) && userData.getString(key).length != 0) {
                        editField.setText(userData.getString(key))
                    }
                    val isEmpty = editField.text.toString().length == 0
                    if (!isEmpty) {
                        editField.isEnabled = isEditable
                    }
                    innerContainer.addView(dynamicEditText)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun showDatePicker(et: EditText?, view: View?) {
        // The picker opens on today's date each time, not on the date already in the field.
        val cal: Calendar = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(activity!!, { datePicker: DatePicker, year: Int, month: Int, day: Int ->
                onDateSet(
                    et,
                    datePicker,
                    year,
                    month,
                    day
                )
            },
            year, month, day).show()
    }

    private fun onDateSet(et: EditText?, datePicker: DatePicker?, year: Int, month: Int, day: Int) {
        // DatePicker months count from zero, hence the +1. Month 2 becomes "03" and day 7 becomes
        // "07", giving "year-03-07".
        val newMonth: Int = month + 1
        val sb = StringBuilder()
        if (newMonth < 10) sb.append("0")
        else sb.append("")
        sb.append(newMonth)
        var date: String
        if (day < 10) date = "0$day"
        else date = day.toString() + ""
        et?.setText(year.toString() + "-" + sb.toString() + "-" + date)

    }



    /**
     * Gathers the form into one JSON object and posts it, or shows an alert naming the missing
     * required fields. phoneNo is the full number with its country code, or "" when the phone is
     * not sent.
     */
    private fun submitProfile(phoneNo: String) {
        val userData = JSONObject()
        try {
            // "*Select State" is the placeholder item, and while it is selected gstState is left
            // out.
            if(!statesSpinner.selectedItem.toString().equals("*Select State",ignoreCase = true))
                userData.put("gstState", statesSpinner.selectedItem.toString())
            if (hasFirstNameField)
                userData.put("fname", firstNameValue)
            if (hasPhoneField && isPhoneEnabled)
                userData.put("phone", phoneNo)
            if(hasExtraFields) {
                var errorList = ""
                val jsonArray: JSONArray = session.getUserProfileJson().getJSONArray("userProfileFields")
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    // The default for isRequired here is false, unlike the true default in
                    // populateProfileFields. A missing flag shows "*" on the label but is not
                    // enforced here.
                    val isRequired = obj.optBoolean("isRequired", false)
                    val key = obj.getString("key")
                    // These keys are sent from the fixed fields above, so they are skipped to
                    // avoid reading a view that was never tagged.
                    if(key.equals("fname",ignoreCase = true) || key.equals("phone",ignoreCase = true))
                        continue
                    val view = innerContainer.findViewWithTag<View>(obj.getString("key"))
                    // File fields are checked first, using uploadedFileUrls rather than the view.
                    // A pick whose upload failed leaves the old value or none.
                    if (obj.has("type") && obj.getString("type").equals("file",ignoreCase = true)) {
                        if(uploadedFileUrls.containsKey(key) && (uploadedFileUrls[key]?.length ?: 0) > 0)
                            userData.put(key, uploadedFileUrls[key])
                        else {
                            if(isRequired)
                                errorList = errorList + ", " + obj.getString("displayName")
                        }
                        continue
                    }
                    if (view is EditText) {
                        if (view.getText().length > 0)
                            userData.put(key, view.getText())
                        else if(isRequired)
                            errorList = errorList + ", " + obj.getString("displayName")
                    }
                    else if (view is Spinner) {
                        // A spinner still on the item equal to the display name counts as empty.
                        // This matters only for required fields; otherwise that text is sent as
                        // the value.
                        if(isRequired && view.selectedItem.toString().equals(obj.getString("displayName"),ignoreCase = true))
                            errorList = errorList + ", " + obj.getString("displayName")
                        else
                            userData.put(key, view.selectedItem.toString())
                    }
                    else if(view is RadioGroup) {
                        // getCheckedRadioButtonId returns -1 when nothing is checked, so
                        // findViewById gives null and a required group is reported as missing.
                        val radioButton = view.findViewById<RadioButton>(view.getCheckedRadioButtonId())
                        if(radioButton != null)
                            userData.put(key,radioButton.text.toString())
                        else if(isRequired)
                                errorList = errorList + ", " + obj.getString("displayName")

                    }
                }
                if(errorList.length != 0) {
                    // Each name was added as ", name", so substring(1) drops only the first comma.
                    // ", Age, City" becomes " Age, City" before it is put into the message.
                    val errmsg = app.getFormattedString(R.string.please_enter_post_parameter, "please_enter_post_parameter", errorList.substring(1))
                    AppUtils.showAlert(getActivity(), app.getLabel(R.string.error,"error"), errmsg)
                    return
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A JSONException thrown above is caught, and whatever was collected before it is still
        // posted.
        val postData = userData.toString()
        postProfileUpdate(postData)
    }
    /**
     * Sends the JSON string as the userData form parameter to the user's profile endpoint. On
     * success it shows a toast and merges the same string into the session.
     */
    private fun postProfileUpdate(userData: String) {
        object: AsyncTask<Void?, Void?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLabel(R.string.saving,"saving"))
                }
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                }
            }

            override fun doInBackground(vararg voids: Void?): String {
                // Starts with AppUtils.DEFAULT_STATUS, so an IOException or IllegalStateException
                // falls through to the "false" result.
                var response = ApiResponse("", AppUtils.DEFAULT_STATUS)
                val params: MutableMap<String, String> = HashMap()
                params["userData"] = userData

                try {
                    response = ApiClient.post("/users/" + app.getCurrentUserId() + "/profile", params)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // The result string carries three outcomes: "true" for 200, the server body for
                // 400, and "false" for anything else. onPostExecute shows the body itself as the
                // error text.
                var result: String = "false"
                if (response.getStatusCode() == 200) {
                    result = "true"
                } else if (response.getStatusCode() == 400) {
                    result = response.getBody()!!
                }
                return result
            }


            override fun onPostExecute(str: String) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                    }
                }

                val callSuccess = str.equals("true")
                var toast: Toast?

                if (callSuccess) {
                    toast = Toast.makeText(getActivity(), app.getLabel(R.string.profile_updated_msg,"profile_updated_msg"), Toast.LENGTH_LONG)
                    toast.show()
                    try {
                        // The local session is updated only after the server accepts the change,
                        // using the exact JSON that was posted.
                        session.updateUserData(userData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    if (str.equals("false"))
                        toast = Toast.makeText(getActivity(), app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG)
                    else
                        toast = Toast.makeText(getActivity(), str, Toast.LENGTH_LONG)
                    toast.show()
                }
            }
        }.execute(null,null,null)
    }

    /**
     * Blocking upload of the avatar bytes, so it must run off the main thread, as
     * uploadProfileImage does. It returns "true" only on HTTP 200, and any exception gives
     * "false".
     */
    fun uploadProfilePic(mimeType: String?, imgBuf: ByteArray?) : String {
        var profilePiUploaded = "false"
        try {
            val relativeUrl = "/users/" + app.getCurrentUserId() + "/uploadpic"
            val params = HashMap<String, String>()
            // The millisecond timestamp gives each upload a different file name, such as
            // "profile_1700000000000.png".
            val fileName = String.format("profile_%d.png", Date().time)
            val response = ApiClient.uploadFile(relativeUrl, params, imgBuf, fileName, mimeType)
            if (response.getStatusCode() == 200) {
                // This flag tells HomeScreenActivity to reload the avatar when it resumes.
                HomeScreenActivity.refreshProfilePicOnResume = true
                profilePiUploaded = "true"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return profilePiUploaded

    }

    fun limitPhoneLength() {
        // A LengthFilter set here replaces any filters the field already had.
        phoneField?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }
    /**
     * Uploads one file field's image and, on success, stores the returned name under its key. It
     * then shows the file name in the field's label and loads the server copy into pendingImage.
     */
    fun uploadProfileField(key: String, filePath: String?, mimeType: String?, bytes: ByteArray?) {

        object: AsyncTask<Void?, Void?, String>() {
            var uploadedName: String? = null

            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLabel(R.string.updating,"updating"))
                }
                if (!progressDialog!!.isShowing)
                    progressDialog!!.show()
            }

            override fun doInBackground(vararg voids: Void?): String {
                var profilePiUploaded = "false"
                try {
                    // The path is built from the field key, not from app.getCurrentUserId() as in
                    // the other calls.
                    val relativeUrl = "/users/" + key + "/uploadField"
                    val response = ApiClient.uploadFile(relativeUrl, HashMap<String, String>(), bytes, filePath, mimeType)
                    if (response.getStatusCode() == 200) {
                        // The server's JSON "fileName" is the value that submitProfile later sends
                        // for this key.
                        uploadedName = JSONObject(response.getBody()).getString("fileName")
                        profilePiUploaded = "true"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return profilePiUploaded

            }

            override fun onPostExecute(str: String) {
                super.onPostExecute(str)
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        // Clearing the field makes the next task build a fresh dialog with its own
                        // message.
                        progressDialog = null
                    }
                }
                val callSuccess = str.equals("true", ignoreCase = true)
                val toast: Toast?
                if (callSuccess) {
                    println("fileName-->> $uploadedName")
                    uploadedFileUrls[key] = uploadedName
                    val viewField = innerContainer.findViewWithTag<TextView>(key)
                    viewField.setText(filePath)
                    if(pendingImage == null)
                        // With no preview view to fill, the stored name and label update are all
                        // that happen.
                        return

                    // Uses the same "?v=" rule as populateProfileFields to choose "&" or "?"
                    // before the auth parameters. The org id and mobile flag are added on the next
                    // line.
                    var finalUrl =  if(uploadedName!!.contains("?v=")) uploadedName + "&authToken=" + app.getAuthToken() + "&userId=" + app.getCurrentUserId() + "&orgId=" else  uploadedName + "?authToken=" + app.getAuthToken() + "&userId=" + app.getCurrentUserId() + "&orgId="
                    finalUrl = finalUrl + app.getOrgId() + "&mobile=mobile"

                    val url = app.getHostUrl() + "profile/images/" + finalUrl

                    glideManager!!.load(url).transition(GlideOptions.defaultTransition()).override(Int.MIN_VALUE).into(pendingImage!!)

                    Log.e("URL_1", "$uploadedName")
                    pendingImage!!.visibility = View.VISIBLE
                } else {
                    toast = Toast.makeText(getActivity(), app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG)
                    toast.show()
                }

            }
        }.execute(null, null, null)

    }
    /**
     * Runs uploadProfilePic in the background. On "true" it tells the session that the picture
     * changed, and otherwise it shows a generic error toast.
     */
    fun uploadProfileImage(mimeType: String?,bytes: ByteArray?) {
        object: AsyncTask<Void?, Void?, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                    progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    progressDialog!!.setMessage(app.getLabel(R.string.updating,"updating"))
                }
                if (!progressDialog!!.isShowing)
                    progressDialog!!.show()
            }

            override fun doInBackground(vararg voids: Void?): String {
                return uploadProfilePic(mimeType, bytes)
            }

            override fun onPostExecute(str: String) {
                super.onPostExecute(str)
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        progressDialog = null
                    }
                }
                val callSucess = str.equals("true", ignoreCase = true)
                val toast : Toast?

                if (callSucess)
                    session.onProfilePictureUploaded()
                else {
                    toast = Toast.makeText(getActivity(), app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG)
                    toast.show()
                }
            }
        }.execute(null, null, null)
    }
    /**
     * Saves which field the pick is for. onActivityResult needs the key, preview and button, and
     * this code keeps them only in fields.
     */
    private fun pickImageForField(key: String, v: ImageView, button: ImageView?) {
        pendingFileKey = key
        pendingImage = v
        // Overwrites the last button set by populateProfileFields, so onActivityResult hides the
        // button of the field the user actually tapped.
        dynamicUploadButton = button

        requestImagePick(1)
    }
    private fun setupCloseButton() {
        closeIcon?.setOnClickListener { v: View? -> onCloseClicked(v)
        }
    }

    private fun onCloseClicked(v: View?) {
        getActivity()?.onBackPressed()
    }

    /**
     * Handles the pick result. It resolves the file path through MediaStore's DATA column, decodes
     * a downsampled bitmap, and starts the avatar upload (code 0) or the field upload (code 1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var bitmap: Bitmap? = null
        var filePath = ""
        if (resultCode == Activity.RESULT_OK) {
            if (data!!.getData() != null) {
                if(requestCode == 0) {
                    // The avatar views show the picked image at once, before the upload finishes.
                    glideManager!!.asBitmap().load(data.getData()).apply(ImageRequestOptions.avatarOptions()).placeholder(R.drawable.avatar).into(zoomOutImage)
                    glideManager!!.asBitmap().load(data.getData()).apply(ImageRequestOptions.avatarOptions()).placeholder(R.drawable.avatar).into(zoomInImage)
                }
                // Resolve the file path of the picked image.
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity!!.getContentResolver().query(data.getData()!!, projection, null, null, null)
                if (cursor != null) {
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    val imgPath = if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
                    cursor.close()
                    if (imgPath != null && imgPath.length > 0) {
                        // Only the last path segment is kept, so "/storage/x/IMG_1.jpg" becomes
                        // "IMG_1.jpg". It is used as the upload name and shown in the label.
                        filePath = imgPath.substring(imgPath.lastIndexOf("/") + 1)
                        val options = BitmapFactory.Options()
                        // downsample the image before decoding it
                        options.inJustDecodeBounds = true
                        // With inJustDecodeBounds set, this call only fills the image size into
                        // options. It allocates no pixels and returns null.
                        BitmapFactory.decodeFile(imgPath, options)
                        val sampleSize = AppUtils.calculateInSampleSize(options, 120, 120)
                        // A field image caps the factor at 8, so it stays sharper than the avatar.
                        // For example, a factor of 16 becomes 8 for code 1 but stays 16 for code
                        // 0.
                        if(requestCode == 1 && sampleSize > 8)
                            options.inSampleSize = 8
                        else
                            options.inSampleSize = sampleSize
                        options.inJustDecodeBounds = false
                        bitmap = BitmapFactory.decodeFile(imgPath, options)
                    } else
                        Toast.makeText(activity, app.getLabel(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_LONG).show()
                }

                val mimeType = activity!!.getContentResolver().getType(data.getData()!!)
                if(requestCode == 0 && bitmap != null)
                    // The avatar passes 80 to compressBitmap and field images pass 100.
                    uploadProfileImage(mimeType, AppUtils.compressBitmap(bitmap, 80))
                else if(requestCode == 1 && bitmap != null && filePath.isNotEmpty()) {
                    if(pendingFileKey != null && pendingFileKey!!.length > 0) {
                        dynamicUploadButton?.visibility = View.GONE
                        uploadProfileField(
                            pendingFileKey!!,
                            filePath,
                            mimeType,
                            AppUtils.compressBitmap(bitmap, 100)
                        )
                    }
                }
            }
            // The toast also appears when the pick returned no data or the path could not be
            // resolved, since bitmap then stays null.
            if (bitmap == null)
                Toast.makeText(getActivity(), app.getLabel(R.string.unsupported_file_alert,"unsupported_file_alert"), Toast.LENGTH_LONG).show()
        }
    }


    @SuppressLint("SetTextI18n")
    private fun initFormFields() {
        if (hasPhoneField) {
            countryCodePicker.registerPhoneNumberTextView(phoneField)
            countryCodePicker.setDefaultCountryUsingNameCodeAndApply(AppUtils.getDefaultCountryCode(getActivity()))
            var mobileNo = session.getUserField("phone")
            if (mobileNo.length > 0) {
                val countryCode = countryCodePicker.selectedCountryCodeWithPlus
                // The stored number includes the country code. With the default code "+91", a
                // stored "+91" followed by ten digits shows only the ten digits.
                if (mobileNo.startsWith(countryCode)) {
                    mobileNo = mobileNo.replace(countryCode, "")
                }
                phoneField!!.setText(mobileNo)
            } else phoneField?.setHint(phoneDisplayName)
            phoneContainer?.visibility = View.VISIBLE
            if(limitPhoneToTenDigits) {
                limitPhoneLength()
            }
            // The phone can be edited when it is still empty or the profile field allows editing.
            // isPhoneEnabled then decides whether save reads and sends it.
            var phoneEditable = phoneField.text.toString().length == 0 || isPhoneEditable
            phoneField!!.isEnabled = phoneEditable
            countryCodePicker.isClickable = phoneEditable
            isPhoneEnabled = phoneEditable
        } else {
            phoneContainer.visibility = View.GONE
        }

        if (hasFirstNameField)
            firstNameField.setText(session.getUserField("fname"))
        emailField.setText(session.getEmail())
        saveButton.setOnClickListener { v -> onSaveClicked(v) }
    }

    /**
     * Reads the fixed fields into firstNameValue and phoneValue and checks the phone, then calls
     * submitProfile. It also moves focus to dummyView and hides the keyboard, even when validation
     * stops early with an alert.
     */
    private fun onSaveClicked(v: View) {
        if (hasFirstNameField)
            firstNameValue = firstNameField!!.text.toString()
        if (hasPhoneField && isPhoneEnabled) {
            phoneValue = phoneField!!.text.toString()

            // This rule applies only when limitPhoneToTenDigits is set. The check counts
            // characters before spaces are removed.
            if(limitPhoneToTenDigits && phoneValue.length != 10) {
                Toast.makeText(getActivity(), app.getLabel(R.string.valid_10_digit_phone_number_alert,"valid_10_digit_phone_number_alert"), Toast.LENGTH_SHORT).show()
                return
            }

            if (!phoneValue.isEmpty()) {
                // The country code is added and spaces removed, so "123 456" with code "+1" is
                // sent as "+1123456".
                var mob = countryCodePicker.selectedCountryCodeWithPlus + phoneValue.replace(Regex(" "), "")
                submitProfile(mob)
            } else {
                AppUtils.showAlert(getActivity(), app.getLabel(R.string.error,"error"), app.getLabel(R.string.valid_phone_number_alert,"valid_phone_number_alert"))
            }
        } else {
            submitProfile("")
        }
        dummyView?.requestFocus()
        KeyboardHelper.hideKeyboard(activity, v)
    }

    private fun requestImagePick(requestCode: Int) {
        // From API 33 the picker needs READ_MEDIA_IMAGES, and older versions ask for
        // WRITE_EXTERNAL_STORAGE.
        val permissionsRequired = arrayOf<String>(if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (!AppUtils.hasPermissions(getActivity(), *permissionsRequired))
            // When the permission is missing, the tap only requests it with code 1 and no picker
            // opens here. The user must tap again after granting it.
            ActivityCompat.requestPermissions(activity!!, permissionsRequired, 1)
        else {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_PICK
            // The requestCode passes through the chooser unchanged and tells onActivityResult
            // whether this pick is for the avatar or for a file field.
            startActivityForResult(Intent.createChooser(intent, app.getLabel(R.string.select_image,"select_image")), requestCode)
        }
    }
}
