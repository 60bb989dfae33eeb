/*
 * Keeps a local ORMLite list of students, each an id and pin, and lets the user add, delete or
 * open one in an OkaloosaWebFragment. After the views are bound, it wires a tap to open a student
 * and a long press to confirm and then delete. It then checks the remote portal on a background
 * thread. Only a 200 reply whose body starts with "CONNECTION SUCCESSFUL" loads the list, and on
 * that first pass it opens the student directly when exactly one is saved. Adding a student runs a
 * background lookup whose reply must start with "STUDENT|<id>", then saves the record on the UI
 * thread. UI-thread steps do nothing while paused is set.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.OkaloosaStudentsAdapter;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.ConfirmDialogService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@EFragment(R.layout.fragment_okaloosa_my_grades)
public class OkaloosaMyGradesFragment extends ContentFragmentBase {
	@Bean
	protected OkaloosaStudentsAdapter studentsAdapter;

	@ViewById(R.id.okaloosaStudentsList)
	protected RecyclerView okaloosaStudentsList;
	@ViewById(R.id.okaloosaStudentsListContainer)
	protected LinearLayout okaloosaStudentsListContainer;
	@ViewById(R.id.okaloosaNoStudents)
	protected SiaShadowLayout okaloosaNoStudents;

	@ViewById(R.id.okaloosaNewStudentContainer)
	protected SiaShadowLayout okaloosaNewStudentContainer;
	@ViewById(R.id.okaloosaAddOrEditTitle)
    protected TextView okaloosaAddOrEditTitle;
	@ViewById(R.id.okaloosaAddButton)
	protected Button okaloosaAddButton;
    @ViewById(R.id.okaloosaPin)
    protected EditText okaloosaPin;
    @ViewById(R.id.okaloosaStudentId)
    protected EditText okaloosaStudentId;

	@Bean
	protected Toaster toaster;
	@Bean
	protected PreferencesManager preferencesManager;
	@Bean
	protected ConfirmDialogService confirmDialogService;
	@Bean
	protected AppThemeService appThemeService;

	/**
	 * Set once in initOrmLite and shared by the reload, delete and save paths; it stays null if
	 * getDao throws.
	 */
	private Dao<OkaloosaStudent, Long> studentsDao;
	private SiaOrmLiteHelper ormLiteHelper;

	/**
	 * Set after the first showListOrJumpToWebView pass, so the single-student auto-open happens at
	 * most once per fragment instance; nothing here resets it.
	 */
	private boolean afterFirstStart;

    @Override
	protected boolean hasOptionsMenuInternal() {
		return true;
	}

	@AfterInject
	protected void afterInjectOkaloosaMyGradesFragment(){
		// Runs at injection, before any view exists, so the DAO is ready before afterViews starts
		// checkStatus.
		initOrmLite();
	}

	private void initOrmLite(){
		// ORMLite counts helper references; this getHelper is balanced by the releaseHelper in
		// onDestroy.
		ormLiteHelper = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
		try {
			studentsDao = ormLiteHelper.getDao(OkaloosaStudent.class);
		} catch (SQLException e) {
			Log.e("ORMLite", "Could not create DAO myClassesDao", e);
		}
	}

	@AfterViews
	protected void afterViewsOkaloosaMyGradesFragment() {
		setToolBarTitle(getString(R.string.My_Grades));
		// One local name for the fragment, used by both lambdas below.
		OkaloosaMyGradesFragment fragment =  this;
		// The adapter hands back a generic model, so it is cast before opening that student's
		// page.
		studentsAdapter.setSiaCellClickListener((model, cell) -> fragment.openWeb((OkaloosaStudent)model));
        // A long press only asks for confirmation; the delete, reload and showList run in the
        // confirm callback, so removing the last student switches to the empty-state panel.
        studentsAdapter.setSiaCellLongClickListener((model, cell) -> {
            final OkaloosaStudent student = (OkaloosaStudent) model;
            String title = fragment.getString(R.string.delete) + " " + student.getStudentName();
            fragment.confirmDialogService.showConfirmDialog(fragment.mainActivity, title, fragment.getString(R.string.delete), () -> {
                try {
                    fragment.studentsDao.delete(student);
                    fragment.reloadAdapter();
                    fragment.showList();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
            return true;
        });
        studentsAdapter.initAdapter(okaloosaStudentsList);

		appThemeService.setTheme(okaloosaNoStudents);
		appThemeService.setTheme(okaloosaNewStudentContainer);
		// The list is filled only after the status check succeeds; on failure a toast is shown and
		// the list is never loaded.
		checkStatus();
		Utils.hideKeyboard(mainActivity);
	}

	@Background
	protected  void checkStatus(){
		// Each return path below ends in checkStatusDone, which hides this progress indicator
		// again.
		ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
		try {
			HttpGet httpget = new HttpGet("https://gradebook.district.example/parentportal/PP903.pgm?task=chkstat");
			HttpParams httpParameters = new BasicHttpParams();
			// Limits are in milliseconds: 3000 to connect and 5000 per socket read.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(httpget);
			// Success needs both status 200 and the expected body prefix; a 200 with any other
			// body falls through to checkStatusDone(false).
			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				response.getEntity().writeTo(ostream);
				// ByteArrayOutputStream.toString decodes with the platform default charset.
				String res = ostream.toString();
				ostream.close();
				if(res.startsWith("CONNECTION SUCCESSFUL")){
					checkStatusDone(true);
					return;
				}
			} else{
				// On a non-200 reply the entity stream is closed before failure is reported.
				response.getEntity().getContent().close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status, an unexpected body or a caught exception.
		checkStatusDone(false);
	}

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void checkStatusDone(boolean success){
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
		if(!success) {
			toaster.showToast(R.string.My_Grades_Down);
		} else {
			// The reload must come first so showListOrJumpToWebView counts the current rows.
			reloadAdapter();
			showListOrJumpToWebView();
		}
	}

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showListOrJumpToWebView(){
        // While paused nothing is shown and afterFirstStart stays false, so a later call can still
        // auto-open.
        if(paused) {
            return;
        }
        showList();
		// Example: one saved student on the first pass opens its page at once; with two or more
		// the list stays; with none the empty panel shows.
		if(studentsAdapter.getItemCount() == 1 && !afterFirstStart){
			openWeb(studentsAdapter.getItem(0));
		}
        // This is set even when no jump happens, so later passes never auto-open.
        afterFirstStart = true;
	}

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void reloadAdapter(){
        if(paused) {
            return;
        }
        List<OkaloosaStudent> studentsList;
        try {
            // Rows are sorted ascending by the studentName column; a query error yields an empty
            // list, so showList then shows the empty-state panel.
            studentsList = studentsDao.queryBuilder().orderBy("studentName",true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            studentsList = new ArrayList<>();
        }
        studentsAdapter.setItems(studentsList);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    protected void showList(){
        if(paused) {
            return;
        }
        // Hides the add form and picks the empty panel or the list from the adapter count, so
        // reloadAdapter must have run first for the choice to match the DB.
        Utils.hideKeyboard(mainActivity);
        okaloosaNewStudentContainer.setVisibility(View.GONE);
        if(studentsAdapter.getItemCount() == 0) {
            okaloosaStudentsListContainer.setVisibility(View.GONE);
            okaloosaNoStudents.setVisibility(View.VISIBLE);
        } else {
            okaloosaNoStudents.setVisibility(View.GONE);
            okaloosaStudentsListContainer.setVisibility(View.VISIBLE);
            okaloosaStudentsList.setVisibility(View.VISIBLE);
        }
	}

	@OptionsItem
	protected void actionStudentAddSelected() {
        // Hides both list views and clears the inputs, so every new entry starts blank.
        okaloosaStudentsListContainer.setVisibility(View.GONE);
		okaloosaStudentsList.setVisibility(View.GONE);
        okaloosaNoStudents.setVisibility(View.GONE);

		okaloosaStudentId.setText("");
		okaloosaPin.setText("");
		String title = getString(R.string.New_Student);
		okaloosaAddOrEditTitle.setText(title);
		okaloosaNewStudentContainer.setVisibility(View.VISIBLE);
	}

    @Click(R.id.okaloosaAddButton)
    protected void okaloosaAddButtonClick() {
		// Blocks repeat submissions while the lookup runs; checkStudentDone re-enables the button
		// on every outcome, including while paused.
		okaloosaAddButton.setEnabled(false);
        String id = okaloosaStudentId.getText().toString();
        String pin = okaloosaPin.getText().toString();
        // Only id and pin are set here; the name is filled in by checkStudent from a valid reply.
        OkaloosaStudent student = new OkaloosaStudent();
        student.setStudentId(id);
        student.setPin(pin);
        checkStudent(student);
    }

    @Background
    protected  void checkStudent(OkaloosaStudent student){
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // Values are trimmed, so a whitespace-only id or pin counts as empty and fails with the
        // invalid-ID message without any network call.
        String studentId = student.getStudentId() != null ? student.getStudentId().trim() : "";
        String studentPin = student.getPin() != null ? student.getPin().trim() : "";
        if(StringUtils.isNullOrEmpty(studentId) || StringUtils.isNullOrEmpty(studentPin)) {
            checkStudentDone(false, null, false);
            return;
        }
        try {
            // UTF-8 URL encoding keeps characters such as '&' or spaces from breaking the query
            // string; if encoding throws, the raw values are used.
            studentId = URLEncoder.encode(studentId, "utf-8");
            studentPin = URLEncoder.encode(studentPin, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = String.format("https://gradebook.district.example/parentportal/PP903.pgm?task=rtrvstdt&stdt=%s&pin=%s", studentId, studentPin);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                response.getEntity().writeTo(ostream);
                String res = ostream.toString();
                ostream.close();
                // The prefix uses the trimmed raw id, not the encoded one: an id of " 123 "
                // expects a body starting "STUDENT|123".
                String validPrefix = String.format("STUDENT|%s", student.getStudentId().trim());
                if(res.startsWith(validPrefix)){
                    try {
                        // Response line: STUDENT|<id>|<name>; a "Last, First" name is turned into "First Last"
                        StringTokenizer lineTokenizer = new StringTokenizer(res, "|");
                        lineTokenizer.nextToken();
                        lineTokenizer.nextToken();
                        // The third '|' token is the name; if it is missing, nextToken throws, the
                        // catch below keeps the student without a name, and the lookup still
                        // counts as a success.
                        String studentName = lineTokenizer.nextToken();
                        if (studentName.contains(",")) {
                            StringTokenizer nameTokenizer = new StringTokenizer(studentName, ",");
                            String lastName = nameTokenizer.nextToken().trim();
                            String firstName = nameTokenizer.nextToken().trim();
                            studentName = firstName + " " + lastName;
                        }
                        // Example: "DOE, JANE" becomes "JANE DOE", which is lowercased to "jane
                        // doe" before Utils.toTitleCase.
                        student.setStudentName(Utils.toTitleCase(studentName.toLowerCase()));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    checkStudentDone(true, student, false);
                    return;
                }
                else if(res.startsWith("ERROR")){
                    checkStudentDone(false, null, true);
                    return;
                }
            } else{
                response.getEntity().getContent().close();
            }
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        checkStudentDone(false, null, false);
    }

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void checkStudentDone(boolean success, OkaloosaStudent student, boolean systemError){
		// While paused the validated student is not saved; only the button and progress are
		// restored. The button can be null after onDestroyView.
		if(paused) {
			if(okaloosaAddButton != null) {
				okaloosaAddButton.setEnabled(true);
			}
			ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
			return;
		}
        if(success) {
			try {
				// createIfNotExists inserts only when no row with this id exists; the update that
				// follows then overwrites the pin and name of a row that was already there.
				studentsDao.createIfNotExists(student);
				studentsDao.update(student);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			reloadAdapter();
			showList();

            // The inputs are cleared only on success, so a failed entry can be corrected in place.
            okaloosaStudentId.setText("");
            okaloosaPin.setText("");
        } else {
            int strId = systemError ? R.string.connection_interrupted : R.string.Invalid_ID_and_pin;
            String msg = getString(strId);
            toaster.showToast(msg);
        }
		// Runs on both outcomes, pairing with the disable in okaloosaAddButtonClick and the show
		// in checkStudent.
		okaloosaAddButton.setEnabled(true);
		ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
		// The menu is inflated before the theme sets its icons; the superclass is called last.
		inflater.inflate(R.menu.okaloosa_my_grades, menu);
		appThemeService.setToolbarMenuIcons(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected void openWeb(OkaloosaStudent student){
        Utils.hideKeyboard(mainActivity);
        // A new random integer, which may be negative, is added on every open, so each URL
        // differs.
        String randKey = String.format("&randKey=%d", new Random().nextInt());
        String studentId = student.getStudentId() != null ? student.getStudentId().trim() : "";
        // The trimming and encoding match checkStudent; null fields become empty strings.
        String studentPin = student.getPin() != null ? student.getPin().trim() : "";
        try {
            studentId = URLEncoder.encode(studentId, "utf-8");
            studentPin = URLEncoder.encode(studentPin, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://gradebook.district.example/parentportal/PP903.pgm?task=dspstdts&os=android" + randKey + String.format("&stdt=%s&pin=%s", studentId, studentPin);
        OkaloosaWebFragment fragment = OkaloosaWebFragment_.builder().build();
        fragment.setUrl(url);
        fragment.setTitle(student.getStudentName());
        openFragment(fragment, true);
	}

    @Click(R.id.okaloosaAddOrEditBackButton)
    protected void okaloosaAddOrEditBackButtonClick() {
		// Leaves the add form without saving and shows the list or the empty panel.
		showList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Gives back the helper reference taken in initOrmLite; studentsDao itself is not cleared.
		OpenHelperManager.releaseHelper();
		ormLiteHelper = null;
	}
}
