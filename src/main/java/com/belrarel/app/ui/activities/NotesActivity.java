/*
 * Shows the pages of a module's notes as swipeable screens and decides whether the quiz at the end
 * may be opened. The activity reads a module id from its launch intent and looks up the notes row
 * for that module. It then runs two cursor loaders: one for the notes' pages, which feeds the
 * pager adapter, and one for the previous module in the course, whose status sets the quiz flag.
 * Each page fragment gets its page row id and 1-based number as arguments, queries that page's
 * headings, paragraphs and images, orders them by position and inflates a view for each. The
 * fragments call back into the host activity for the page total, the pager, the module id and the
 * quiz flag, so they only work inside this activity.
 */
package com.belrarel.app.ui.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.model.Heading;
import com.belrarel.app.model.Image;
import com.belrarel.app.model.Paragraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the pager and receives the callbacks of both cursor loaders; the state it fills in is read
 * back by PageFragment through the public getters at the end of the class.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the pages. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory.
	 */
	private NotesPagerAdapter mNotesPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the page contents.
	 */
	private ViewPager mViewPager;

	private static final String TAG = NotesActivity.class.getSimpleName();

	/**
	 * Loader ids passed to initLoader and switched on in onCreateLoader and onLoadFinished; they
	 * only need to differ from each other.
	 */
	private static final int LOADER_ID_NOTES_PAGES = 1;
	private static final int LOADER_ID_MODULE = 2;
	/**
	 * Module id from the "_MID" extra; it stays null when the extra is absent, and then no loader
	 * is started.
	 */
	private Integer mModuleId;
	/**
	 * Row id of the first notes row for the module. It has to be set before the loaders start,
	 * because the pages loader reads it in onCreateLoader.
	 */
	private Integer mNotesId;
	/**
	 * Number of page rows, used by the fragments for the "page n of total" label and to spot the
	 * last page; it is zero until the pages loader delivers.
	 */
	private int mTotalPages;
	/**
	 * Starts true and only the module loader clears it, so when there is no earlier module in the
	 * course the quiz stays allowed.
	 */
	private boolean mLoadQuiz = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Create the adapter that will return a fragment for each page of the notes.
		mNotesPagerAdapter = new NotesPagerAdapter(getSupportFragmentManager(), null);

		// Set up the ViewPager with the pages adapter.
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewPager.setAdapter(mNotesPagerAdapter);

		Intent intent = getIntent();
		// Only the first notes row for the module is used. When the extra is missing or no notes
		// row matches, no loader starts and the pager stays empty, because the adapter began with
		// a null cursor.
		if(intent.hasExtra("_MID")){
			mModuleId = intent.getExtras().getInt("_MID");
			if(mModuleId != null){
				String selection = "module_id=?";
				String[] selectionArgs = {String.valueOf(mModuleId)};
				Cursor notes = getContentResolver().query(DbContract.Notes.CONTENT_URI, null, selection, selectionArgs, null);
				if(notes != null && notes.getCount() > 0){
					if(notes.moveToFirst()){
						mNotesId = notes.getInt(notes.getColumnIndexOrThrow("_id"));
						getLoaderManager().initLoader(LOADER_ID_MODULE,null,this);
						getLoaderManager().initLoader(LOADER_ID_NOTES_PAGES,null,this);
					}
				}
				// The lookup cursor is closed whether or not a row was found; only the id was
				// needed from it.
				if(notes != null){
					notes.close();
				}
			}
		}
	}

	/**
	 * Lets page fragments move the pager from their own navigation buttons.
	 */
	public ViewPager getmViewPager() {
		return mViewPager;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		Loader<Cursor> cursorLoader = null;

		switch (id) {
			case LOADER_ID_NOTES_PAGES:
				// Selects the pages of the notes row found in onCreate, in the order the provider
				// returns them, which becomes the pager order.
				String selection = "notes_id=?";
				String [] selectionArgs = {String.valueOf(mNotesId)};
				cursorLoader = new CursorLoader(this, DbContract.Page.CONTENT_URI, null, selection, selectionArgs, null);
				break;

			case LOADER_ID_MODULE:
				// The module preceding this one in the same course
				String previousSelection = "_id < ? AND course_id = (SELECT course_id FROM tbl_modules WHERE _id= ?)";
				String [] previousSelectionArgs = {String.valueOf(mModuleId), String.valueOf(mModuleId)};
				// The sort clause carries the limit, so of all lower ids in the course only the
				// nearest one comes back. With module ids 4, 7 and 9 and the current one 9, rows 4
				// and 7 match, descending order puts 7 first, and only 7 is returned.
				String sortOrder = "_id DESC LIMIT 1";
				cursorLoader =  new CursorLoader(this, DbContract.Module.CONTENT_URI, null, previousSelection, previousSelectionArgs, sortOrder);
				break;
        }

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A null cursor is ignored, leaving the previous adapter data and flag as they were.
		if (data != null) {
			switch (loader.getId()) {
				case LOADER_ID_NOTES_PAGES:
					// The total is stored before the cursor swap, so fragments the pager builds
					// after notifyDataSetChanged see the right count.
					mTotalPages = data!=null? data.getCount() : 0;
					mNotesPagerAdapter.swapCursor(data);
					break;

				case LOADER_ID_MODULE:
					if(data.moveToFirst()){
						// An earlier module whose status is null or exactly "FAIL" blocks the
						// quiz; any other status, or no earlier module row at all, leaves the flag
						// true.
						if(data.getString(data.getColumnIndexOrThrow("status")) == null
								|| TextUtils.equals(data.getString(data.getColumnIndexOrThrow("status")), "FAIL")){
							mLoadQuiz = false;
						}
					}
					break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the pager for either loader id, since the callback does not check which loader
		// was reset.
		mNotesPagerAdapter.swapCursor(null);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the Pages.
	 */
	public class NotesPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages cursor supplied by the loader; the adapter only reads it and does not close it,
		 * even when it is swapped.
		 */
		private Cursor mCursor;

		public NotesPagerAdapter(FragmentManager fm, Cursor cursor) {
			super(fm);
			mCursor = cursor;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			// Each call repositions the shared cursor; for a position past the end, a null
			// fragment is returned.
			if (mCursor.moveToPosition(position)) {

				Bundle args = new Bundle();
				args.putInt(PageFragment.ARG_PAGE_ID, mCursor.getInt(mCursor.getColumnIndexOrThrow("_id")));
				// The number is 1-based, so pager index 0 is shown as page 1.
				args.putInt(PageFragment.ARG_PAGE_NUMBER, position + 1);
				fragment = PageFragment.newInstance();
				fragment.setArguments(args);
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// The cursor is null before the first load, so the pager shows no pages until
			// swapCursor delivers data.
			return mCursor != null ? mCursor.getCount() : 0;
		}

		public void swapCursor(Cursor cursor) {
			mCursor = cursor;
			notifyDataSetChanged();
		}
    }

	/**
	 * One notes page; everything it shows is rebuilt from the database in onCreateView, using the
	 * ids in its arguments.
	 */
	public static class PageFragment extends Fragment {

		/**
		 * Argument keys for the page's database id and its 1-based number.
		 */
		private static final String ARG_PAGE_ID = "page_number";
		private static final String ARG_PAGE_NUMBER = "page_id";

		/**
		 * The page's database id and its 1-based number, set from the arguments.
		 */
		private int pageId, pageNum;

		private List<Object> notesPagesContent;
		private Context context;
		private View view;
		private NotesActivity activity;
		private LayoutInflater layoutInflater;
		private LinearLayout linearLayout;

		private static final int LOAD_ID_HEADINGS = 1;
		private static final int LOAD_ID_PARAGRAPHS = 2;
		private static final int LOAD_ID_IMAGES = 3;

		/**
		 * Returns a new instance of this fragment.
		 */
		public static PageFragment newInstance() {
			PageFragment fragment = new PageFragment();
			return fragment;
		}

		public PageFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast ties the fragment to NotesActivity; attaching it to any other activity
			// throws ClassCastException.
			this.activity = (NotesActivity) activity;
			this.context = this.activity;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			notesPagesContent = new ArrayList<Object>();
			// The arguments come from NotesPagerAdapter.getItem. A missing key leaves the field at
			// 0, and a page id of 0 makes loadData return null.
			if (getArguments().containsKey(ARG_PAGE_ID)) {
				pageId = getArguments().getInt(ARG_PAGE_ID);
			}
			if (getArguments().containsKey(ARG_PAGE_NUMBER)) {
				pageNum = getArguments().getInt(ARG_PAGE_NUMBER);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			layoutInflater = inflater;
			View rootView = inflater.inflate(R.layout.fragment_notes, container, false);
			linearLayout = (LinearLayout) rootView.findViewById(R.id.template);
			view = rootView;
			// The inflater, container and root view are stored first: setUpPage adds children to
			// linearLayout, and onActivityCreated later finds the footer views through view.
			setUpPage(loadData());
			return rootView;
		}

		private void setUpPage(List<Object> pageContent){


			// Items are shown in list order, which loadData has already sorted by position.
			// Headings and paragraphs go through Html.fromHtml, and an item whose text or image
			// path is null adds no view.
			for(final Object object : pageContent){

				if(object instanceof Heading){

					if(((Heading)object).getContent() != null) {
						View vHeading = layoutInflater.inflate(R.layout.fragment_notes_textview_heading, linearLayout, false);
                        ((TextView) vHeading.findViewById(R.id.heading)).setText(Html.fromHtml(((Heading)object).getContent()));
						linearLayout.addView(vHeading);
					}

				}else if(object instanceof Paragraph){

					if(((Paragraph)object).getContent() != null) {
						View vParagraph = layoutInflater.inflate(R.layout.fragment_notes_textview_paragraph, linearLayout, false);
                        ((TextView) vParagraph.findViewById(R.id.paragraph)).setText(Html.fromHtml(((Paragraph)object).getContent()));
						linearLayout.addView(vParagraph);
					}

				}else if(object instanceof Image){

					if(((Image)object).getImagePath() != null) {
                        // Declared final so the Picasso error callback can load into the same
                        // ImageView.
                        final View vImage = layoutInflater.inflate(R.layout.fragment_notes_imageview_image, linearLayout, false);
						Log.d(TAG, "Image URL: "+((Image)object).getImagePath());
						// Try the cached copy first, fall back to the network on failure
						Picasso.with(context)
								.load(((Image)object).getImagePath())
								.networkPolicy(NetworkPolicy.OFFLINE)
								.into(((ImageView)vImage.findViewById(R.id.img)), new com.squareup.picasso.Callback() {
									@Override
									public void onSuccess() {
										Log.d(TAG, "Loading Image OFFLINE");
									}

									@Override
									public void onError() {
										Log.d(TAG, "Loading Image ONLINE");
										// The retry drops the offline policy, so Picasso may fetch
										// from the network; it shows the placeholder drawable
										// while loading and if this load also fails.
										Picasso.with(context).load(((Image)object).getImagePath())
												.placeholder(R.drawable.ic_placeholder)
												.error(R.drawable.ic_placeholder)
												.into(((ImageView)vImage.findViewById(R.id.img)));
									}
								});
						// The image view is added straight away and filled later by Picasso, so
						// the rest of the page does not wait on the image.
						linearLayout.addView(vImage);
					}

				}else{
					// A null entry from loadData, for a position no item holds, also ends up here
					// because null matches no instanceof test, and it is only logged.
					Log.i(TAG, "Invalid Object Type");
				}
			}

		}

		/**
		 * Runs three synchronous provider queries on the calling thread, one per item kind and
		 * each filtered by page id, and collects all rows unsorted into mPage. Each query has its
		 * own try block, so an exception in one kind is printed and the other kinds still load,
		 * and each finally block closes its cursor.
		 */
		private List<Object> loadData(){
			List<Object> mPage = new ArrayList<Object>();
			List<Object> arrangedPageContent = new ArrayList<Object>();
			String[] selectionArgs = {String.valueOf(pageId)};

			// A page id that is not positive yields null instead of an empty list.
			if(pageId > 0) {

				String selection = "page_id=?";
				Cursor hCursor = null;
				try {
					hCursor = getActivity().getContentResolver().query(DbContract.Heading.CONTENT_URI, null, selection, selectionArgs, null);
					if (hCursor != null || hCursor.getCount() > 0) {
						while (hCursor.moveToNext()) {
							Heading heading = new Heading();
							heading.setId(hCursor.getInt(hCursor.getColumnIndexOrThrow("_id")));
							heading.setContent(hCursor.getString(hCursor.getColumnIndexOrThrow("content")));
							heading.setPageId(hCursor.getInt(hCursor.getColumnIndexOrThrow("page_id")));
							heading.setPosition(hCursor.getInt(hCursor.getColumnIndexOrThrow("_position")));
							mPage.add(heading);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (hCursor != null && !hCursor.isClosed()) {
						hCursor.close();
					}
				}

				selection = "page_id=?";
				Cursor pCursor = null;
				try {
					pCursor = getActivity().getContentResolver().query(DbContract.Paragraph.CONTENT_URI, null, selection, selectionArgs, null);
					if (pCursor != null || pCursor.getCount() > 0) {
						while (pCursor.moveToNext()) {
							Paragraph paragraph = new Paragraph();
							paragraph.setId(pCursor.getInt(pCursor.getColumnIndexOrThrow("_id")));
							paragraph.setContent(pCursor.getString(pCursor.getColumnIndexOrThrow("content")));
							paragraph.setPageId(pCursor.getInt(pCursor.getColumnIndexOrThrow("page_id")));
							paragraph.setPosition(pCursor.getInt(pCursor.getColumnIndexOrThrow("_position")));
							mPage.add(paragraph);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (pCursor != null && !pCursor.isClosed()) {
						pCursor.close();
					}
				}

				selection = "page_id=?";
				Cursor imgCursor = null;
				try {
					imgCursor = getActivity().getContentResolver().query(DbContract.Image.CONTENT_URI, null, selection, selectionArgs, null);
					if (imgCursor != null || imgCursor.getCount() > 0) {
						while (imgCursor.moveToNext()) {
							Image image = new Image();
							image.setId(imgCursor.getInt(imgCursor.getColumnIndexOrThrow("_id")));
							image.setImageName(imgCursor.getString(imgCursor.getColumnIndexOrThrow("image_name")));
							image.setImagePath(imgCursor.getString(imgCursor.getColumnIndexOrThrow("image_path")));
							image.setPageId(imgCursor.getInt(imgCursor.getColumnIndexOrThrow("page_id")));
							image.setPosition(imgCursor.getInt(imgCursor.getColumnIndexOrThrow("_position")));
							mPage.add(image);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (imgCursor != null && !imgCursor.isClosed()) {
						imgCursor.close();
					}
				}
				// Order the page items by their 1-based position
				for(int i=1; i<=mPage.size(); i++){
					// Only positions 1 through the item count are looked up. With items at
					// positions 2, 3 and 5, the result is null, the position-2 item and the
					// position-3 item, and the position-5 item is left out.
					arrangedPageContent.add(getPageItemAtPosition(mPage, i));
				}
			}else{

				arrangedPageContent = null;

			}

			return arrangedPageContent;
		}

		/**
		 * Scans the whole list for an item with the given position and returns it, or null if
		 * there is none. When two items share a position, the one found last wins; any object
		 * other than the three model types throws IllegalArgumentException.
		 */
		private Object getPageItemAtPosition(List<Object> mPageContent, int i){

			Object o=null;

			for(Object object : mPageContent){

				if(object instanceof Heading){

					if(((Heading) object).getPosition() ==i){
						o = object;
					}

				}else if(object instanceof  Paragraph){

                    if(((Paragraph) object).getPosition() ==i){
                        o = object;
                    }

                }else if(object instanceof  Image){

                    if(((Image) object).getPosition() ==i){
                        o = object;
                    }

                }else{
					throw new IllegalArgumentException("Invalid Object Type");
				}

			}

			return o;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Runs after onCreateView, so view is set. The footer reads the page total from the
			// activity, which the pages loader stored before any fragment was made.
			super.onActivityCreated(savedInstanceState);

			((TextView)view.findViewById(R.id.middle)).setText(context.getResources().getString(R.string.page_head_section,pageNum,activity.getPageTotal()));

			// On the last page the next button becomes the quiz button and the right arrow is
			// hidden; with a single page the left arrow setup below is also skipped.
			if(activity.getPageTotal() == pageNum){
				((Button)view.findViewById(R.id.next)).setText(context.getResources().getString(R.string.quiz_page_button));
				((TextView)view.findViewById(R.id.right)).setVisibility(View.GONE);
			}

			// Pager indexes are 0-based while pageNum is 1-based, so from page 3 this moves to
			// index 1, which is page 2.
			if(pageNum>1){
				((TextView)view.findViewById(R.id.left)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.getmViewPager().setCurrentItem(pageNum - 2);
					}
				});
			}

			if(pageNum<activity.getPageTotal()){
				((TextView)view.findViewById(R.id.right)).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index pageNum is the next page: from page 3 it goes to index 3, which is
						// page 4.
						activity.getmViewPager().setCurrentItem(pageNum);
					}
				});
			}

			((Button)view.findViewById(R.id.next)).setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before the last page the button acts like the right arrow. On the last page
					// it opens QuizActivity with this module id under "_MID" if the quiz flag
					// allows; otherwise it shows the error toast.
					if(activity.getPageTotal() > pageNum){
						activity.getmViewPager().setCurrentItem(pageNum);
					}else{
						if(activity.loadQuiz()){
							Intent intent = new Intent(context, QuizActivity.class);
							intent.putExtra("_MID", activity.getModuleId());
							startActivity(intent);
						}else{
							Toast.makeText(context, R.string.not_required_to_take_quiz_error, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}

	}

	public int getPageTotal(){
		return mTotalPages;
	}

	public int getModuleId(){
		return mModuleId;
	}

	public boolean loadQuiz(){
		return mLoadQuiz;
	}
}
