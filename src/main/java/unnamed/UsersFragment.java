/*
 * Shows a paged, searchable list of users, narrowed to a department or organization passed in the
 * arguments. onCreateView reads the arguments, themes the views and requests the organizations.
 * The ORGANIZATION response fills the picker, then starts the first user load through
 * loadDepartmentUsers, which picks a department, organization or unfiltered URL. showUsers appends
 * each page. The adapter's end-reached callback asks for nextUrl only while noNextPage, loading
 * and searching are all false. A search replaces the list and sets searching, which blocks paging
 * until the search text is cleared. Choosing another organization in the dialog drops the
 * department and reloads.
 */
package unnamed;

import activity.userprofile.MainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rewardz.knrewards.R;

import fragment.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.AppController;

public final class UsersFragment extends BaseFragment implements RestCallback {

	/**
	 * Link to the next page from the last non-search response; reset to allUsersUrl once the
	 * server reports no further page.
	 */
	String nextUrl;
	/**
	 * loading is set when a department or user-list request starts, and cleared by its response or
	 * by any failure. searching mirrors whether the list on screen came from a search.
	 */
	boolean noNextPage = false, loading = false, searching = false;

	private Context context;
	/**
	 * A negative departmentPk means no department (onOrgSelected sets -1). selectedOrgIndex -1
	 * means not chosen yet; onOrgClick resolves it from the saved organization name.
	 */
	private int departmentPk, organizationPk, totalCount, selectedOrgIndex = -1;
	/**
	 * allUsersUrl is the first-page URL that clearing a search, or running out of pages, returns
	 * to; onOrgSelected swaps it for the chosen organization's URL.
	 */
	private String teamName, orgName, allUsersUrl;

	private EditText searchView;

	private RecyclerView recyclerView;
	private FloatingActionButton filterButton;
	private TextView emptyView, deptNameView, selectOrgView, orgNameView;
	private ProgressBar progressBar;
	private LinearLayoutManager layoutManager;
	private UsersAdapter adapter;
	private ArrayList<Organization> organizations;
	private ArrayList<String> organizationNames;

	private AppSettings prefs;

	public UsersFragment() {
		// Reads the base URL once, at construction: the first page of 100 users with no filter.
		allUsersUrl = AppController.getInstance().getBaseUrl()
				+ "profiles/api/users_light/?page=1&page_size=100";
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(
				R.layout.fragment_p2p_users_list, container, false);

		searchView = (EditText) rootView.findViewById(R.id.etSearchView);
		searchView.setBackgroundColor(Color.WHITE);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvP2PUsersList);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				context, DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(dividerItemDecoration);

		emptyView = (TextView) rootView.findViewById(R.id.nodatafound);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		ArrayList<PagedUserResponse.User> users = new ArrayList<>();
		adapter = new UsersAdapter(getActivity(), users);
		// Runs when the list nears its end; the flags stop duplicate requests while one is in
		// flight, after the last page, and over search results.
		adapter.onEndReachedListener = new OnEndReachedListener() {
			@Override
			public void onEndReached() {
				if (!noNextPage && !loading && !searching) {
					loadDepartmentUsers(nextUrl);
				}
			}
		};

		Bundle args = getArguments();
		// Without arguments both primary keys stay 0 and both names stay null.
		if (args != null) {
			teamName = args.getString("team_name");
			departmentPk = args.getInt("department_pk");
			orgName = args.getString("org_name");
			organizationPk = args.getInt("organization_pk");
		}

		totalCount = 0;
		prefs = AppSettings.getInstance(getActivity());
		filterButton = (FloatingActionButton) rootView
				.findViewById(R.id.fab_filter);

		String bgColor = prefs.getThemeColor();
		if (!bgColor.trim().equals("")) {
			RelativeLayout titlebar = (RelativeLayout) rootView
					.findViewById(R.id.titlebar);
			titlebar.setBackgroundColor(Color.parseColor(bgColor));

			RelativeLayout rlSearchView = (RelativeLayout) rootView
					.findViewById(R.id.rlSearchView);
			rlSearchView.setBackgroundColor(Color.parseColor(bgColor));
			filterButton.setBackgroundTintList(ColorStateList.valueOf(Color
					.parseColor(bgColor)));
		}

		deptNameView = (TextView) rootView.findViewById(R.id.tv_dept_name);
		selectOrgView = (TextView) rootView.findViewById(R.id.tv_select_org);
		orgNameView = (TextView) rootView.findViewById(R.id.tv_org_name);

		((LinearLayout) rootView.findViewById(R.id.menupanel))
				.setOnClickListener(this::onMenuClick);

		// Only organizations are requested here; the first user load is chained after their
		// response in onSuccess.
		if (AppController.isNetworkAvailable()) {
			HashMap<String, String> headers = AppController.getInstance().getHeaders();
			RestService restService = RestService.getInstance(context);
			restService.getOrganizations(headers, new MyCallback<>(
					context, this, true, context.getString(R.string.loading_data),
					Constants.RequestType.ORGANIZATION));
		} else {
			AppController.showAlert((Activity) context, true, context.getString(R.string.error),
					context.getString(R.string.no_internet_connection));
		}

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString().trim();
				// Typing alone never searches. Only clearing the box while search results are
				// shown reloads the full list, after emptying the adapter.
				if (searchText.equals("") && searching) {
					adapter.clear();
					loadDepartmentUsers(allUsersUrl);
				}
			}
		});

		searchView.setOnEditorActionListener(this::onSearchAction);
		((LinearLayout)rootView.findViewById(R.id.linear_filter)).setOnClickListener(this::onFilterClick);

		filterButton.setOnClickListener(this::onOrgClick);

		// A blank org_name argument falls back to the organization name saved in AppSettings.
		String shownOrgName = orgName.trim().equals("") ? AppSettings.getInstance(context).getOrganizationName() : orgName;
		orgNameView.setText(String.format("(%s)", shownOrgName));

		return rootView;
	}

	private void onMenuClick(View v) {
		// Records tab 20 and the "all" filter in preferences before opening the drawer of the
		// running MainActivity.
		prefs.setSelectedTab(20);
		prefs.setSelectedFilter("all");

		MainActivity.getInstance().openDrawer();
	}

	/**
	 * Only the IME search action is handled, and it is consumed by returning true. A blank query
	 * loads the unfiltered first page. Any other query is appended untrimmed, e.g. "ann" gives
	 * base + "profiles/api/users/?affiliated=1&search=ann".
	 */
	private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			String query = v.getText().toString();
			String url;
			if (query.trim().equals("")) {
				url = AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100";
			} else {
				String searchBaseUrl = AppController.getInstance().getBaseUrl() + "profiles/api/users/?affiliated=1&";
				String params = "search=" + query;
				url = searchBaseUrl + params;
			}

			HashMap<String, String> headers = AppController.getInstance().getHeaders();
			// showUsers hides the progress bar again when results arrive.
			progressBar.setVisibility(View.VISIBLE);
			RestService restService = RestService.getInstance(getActivity());
			restService.searchP2PUsers(headers, url, new MyCallback<>(
					getActivity(), this, true, getString(R.string.loading_users),
					Constants.RequestType.SEARCH_USERS));
			return true;
		}
		return false;
	}

	private void onFilterClick(View v) {
		((NavigationDrawerFragment.NavigationDrawerCallbacks)context).onTabSelectedWithData(departmentPk, organizationPk, orgName);
	}

	private void onOrgClick(View v) {
		final ArrayList<Organization> orgs = this.organizations;
		final ArrayList<String> orgNames = this.organizationNames;

		AlertDialog.Builder adb = new AlertDialog.Builder(
				context);
		adb.setTitle(context.getString(R.string.select_organization));

		if (selectedOrgIndex == -1) {
			// indexOf gives -1 if the saved name is not in the list, and the dialog then opens
			// with nothing checked.
			selectedOrgIndex = orgNames.indexOf(AppSettings.getInstance(context).getOrganizationName());
		}

		// The per-item click handler does nothing; onOrgSelected reads the checked row when OK is
		// pressed.
		adb.setSingleChoiceItems(orgNames.toArray(new String[0]), selectedOrgIndex,
				UsersFragment::onDialogClick);

		adb.setPositiveButton(getString(R.string.ok),
				(dialog, which) -> onOrgSelected(orgs, dialog, which));

		adb.setNegativeButton(getString(R.string.cancel),
				(dialog, which) -> dialog.dismiss());

		AlertDialog ad = adb.create();
		ad.setCanceledOnTouchOutside(false);
		// The dialog closes only through its OK and Cancel buttons.
		ad.setCancelable(false);
		ad.show();
	}

	private static void onDialogClick(DialogInterface dialog, int which) {
	}

	private void loadDepartmentUsers(String url) {
		if (AppController.isNetworkAvailable()) {
			loading = true;
			// loading is set before branching. A negative department hands the URL to loadP2PUsers
			// and clears the department label.
			if (departmentPk < 0) {
				loadP2PUsers(url);
				deptNameView.setText("");
				return;
			}
			// Only the unfiltered first-page URL is rewritten; with departmentPk 7 it becomes
			// "...page_size=100&affiliated=1&department=7". Next-page links pass through
			// unchanged.
			if (url !=null && url
					.equals(AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100")) {
				// For showing users of a department
				url = AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100&affiliated=1&department="
						+ departmentPk;
			}

			HashMap<String, String> headers = AppController.getInstance().getHeaders();
			RestService restService = RestService.getInstance(getActivity());
			restService.getDepartmentUsers(headers, url, new MyCallback<>(
					context, this, true, getString(R.string.loading_users),
					Constants.RequestType.DEPARTMENT_USERS));

			// The team name shows until showUsers replaces it with the count title.
			deptNameView.setText(String.format("(%s)", teamName));
		} else {
			AppController.showColoredAlert((Activity)context, android.R.color.holo_red_dark,
					"Error", "No Internet Connection");
		}
	}

	private void loadP2PUsers(String url) {
		// Any positive organizationPk replaces the given URL with its first filtered page, e.g. 12
		// gives "...&affiliated=1&organization=12". Otherwise the URL is used as given.
		if (organizationPk >0) {
			url = AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100&affiliated=1&organization="
					+ organizationPk;
		}

		HashMap<String, String> headers = AppController.getInstance().getHeaders();
		if (AppController.isNetworkAvailable()) {
			RestService restService = RestService.getInstance(getActivity());
			restService.getP2PUsersList(headers, url, new MyCallback<>(
					getActivity(), this, true, getString(R.string.loading_users),
					Constants.RequestType.P2P_USERS_LIST));
		} else {
			AppController.showAlert((Activity) context, true, context.getString(R.string.error),
					context.getString(R.string.no_internet_connection));
		}
	}

	@Override
	public void onFailure(Call call, Throwable error, Constants.RequestType requestType) {
		// A cancelled call keeps the current list visible but still clears loading and shows the
		// error alert below.
		if (!call.isCanceled()) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		switch (requestType) {
			case DEPARTMENT_USERS:
			case SEARCH_USERS:
			case P2P_USERS_LIST:
			case ORGANIZATION:
				this.loading = false;
				AppController.showColoredAlert((Activity)context, android.R.color.holo_red_dark,
						context.getString(R.string.error),
						error.getLocalizedMessage());
				break;
		}
	}

	@Override
	public void onSuccess(Response response, Constants.RequestType requestType) {
		switch (requestType) {
			// Expects an object with "count" and "results" holding pk and name. With count 1 or
			// less, the picker controls are hidden and the organization lists are not rebuilt.
			// Whether or not parsing succeeds, the user load at the end still runs.
			case ORGANIZATION:
				String result = response.body().toString();

				try {
					JSONObject jsonObject = new JSONObject(result);
					int total = jsonObject.getInt("count");
					if (total > 1) {
						organizations = new ArrayList<>(total);
						organizationNames = new ArrayList<>(total);
						JSONArray jsonArray = jsonObject.getJSONArray("results");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject record = jsonArray.getJSONObject(i);

							int pk = record.getInt("pk");
							String name = record.getString("name");

							// Because names and organizations are appended in the same order,
							// index i marks the same organization in both lists and in the dialog.
							if (pk == organizationPk) {
								selectedOrgIndex = i;
								organizationPk = pk;
								orgName = name;
							}

							organizationNames.add(name);
							organizations.add(new Organization(pk, name));
						}
						filterButton.setVisibility(View.VISIBLE);
						filterButton.bringToFront();
						selectOrgView.setVisibility(View.VISIBLE);
						orgNameView.setVisibility(View.VISIBLE);
					} else {
						filterButton.setVisibility(View.GONE);
						selectOrgView.setVisibility(View.GONE);
						orgNameView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				loadDepartmentUsers(this.allUsersUrl);
				break;
			case SEARCH_USERS:
				PagedUserResponse searchResponse = (PagedUserResponse) response.body();
				List<PagedUserResponse.User> searchResults = searchResponse.results;
				// Search results replace the list rather than append to it.
				adapter.clear();
				showUsers(searchResponse, searchResults, true);
				break;
			case DEPARTMENT_USERS:
			case P2P_USERS_LIST:
				// Cleared before rendering so the next end-reached callback can page again.
				this.loading = false;
				PagedUserResponse pagedUserResponse = (PagedUserResponse) response.body();
				List<PagedUserResponse.User> users = pagedUserResponse.results;
				showUsers(pagedUserResponse, users, false);
		}
	}

	private void showUsers(PagedUserResponse pagedUserResponse, List<PagedUserResponse.User> users, boolean isSearchResult) {

		// searching is set before the null check, so even an empty search response blocks paging.
		searching = isSearchResult;

		if (users == null) {
			return;
		} else if (!isSearchResult) {
			// Search responses keep the previous nextUrl. A missing link, or the literal string
			// "null", ends paging and points nextUrl back at allUsersUrl.
			nextUrl = pagedUserResponse.next;
		}

		if (nextUrl == null || nextUrl.equalsIgnoreCase("null")) {
			noNextPage = true;
			nextUrl = allUsersUrl;
		} else {
			noNextPage = false;
		}

		// count is the server's total across all pages, not the size of this page.
		totalCount = pagedUserResponse.count;

		if (totalCount == 0) {
			emptyView.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {

			String contact = "contact";
			// Gives e.g. "1 contact" or "5 contacts", or "Sales (5 contacts)" for a department
			// listing with a positive departmentPk.
			if (totalCount > 1) {
				contact += "s";
			}

			String title = String.format("%s %s", String.valueOf(totalCount), contact);
			if (!isSearchResult) {
				if (departmentPk > 0)
					title = String.format("%s (%s %s)", teamName, String.valueOf(totalCount), contact);
			}
			deptNameView.setText(title);

			emptyView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);

			adapter.addUsers(users);
			recyclerView.setAdapter(adapter);
			// The scroll target is the first row of the page just added; with 100 rows shown and
			// 100 added it is 200 - 100 = 100.
			int pos = adapter.getItemCount() - users.size();
			layoutManager.scrollToPosition(pos);
		}
	}

	private void onOrgSelected(ArrayList<Organization> orgs, DialogInterface dialog, int which) {
		int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		// getCheckedItemPosition returns a negative value when no row is checked, and the click is
		// then ignored. Re-choosing the current organization changes nothing.
		if (selected < 0) return;
		this.selectedOrgIndex = selected;

		int selectedOrgPk = orgs.get(selected).pk;
		if (selectedOrgPk != organizationPk) {
			organizationPk = selectedOrgPk;
			orgName = orgs.get(selected).name;
			orgNameView.setText(String.format("(%s)", orgName));
			teamName = "";
			// A department of -1 makes later paging through loadDepartmentUsers go to
			// loadP2PUsers. A non-positive organization pk falls back to the unfiltered URL.
			departmentPk = -1;

			totalCount = 0;

			if (organizationPk > 0) {
				nextUrl = AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100&affiliated=1&organization="
										+ organizationPk;
			} else {
				nextUrl = AppController.getInstance().getBaseUrl() + "profiles/api/users_light/?page=1&page_size=100";
			}
			allUsersUrl = nextUrl;

			if (adapter != null) {
				adapter.clear();
			}

			loadP2PUsers(allUsersUrl);
		}
	}

	/**
	 * Holds one organization from the ORGANIZATION response; the list of these matches
	 * organizationNames by index.
	 */
	public final class Organization {
		int pk;
		String name;

		Organization(int pk, String name) {
			this.pk = pk;
			this.name = name;
		}
	}
}
