/*
 * Fragment that lists the profiles the server returns for set=5. When its view is created, it
 * checks for an active network. If connected, it shows the list and starts FetchProfiles;
 * otherwise it shows the no-connection layout instead. FetchProfiles shows a non-cancelable
 * spinner, downloads a JSON array in the background and turns each element into a Profile. Back on
 * the main thread, it attaches a new CustomAdapter over that list and dismisses the spinner.
 */
package com.project.friendnow;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because a non-default constructor exists; the framework recreates
 * fragments through the empty one, which leaves c unset until onCreate fills it.
 */
@SuppressLint("ValidFragment")
public class PopularFragment extends Fragment {
    Context c;
    RecyclerView lv;
    LinearLayout linearLayout;

    public PopularFragment() {
    }

    public PopularFragment(Context c) {
        this.c = c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces any context from the constructor, so c is the hosting activity even after the
        // framework recreates the fragment.
        c = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_main, container, false);
        lv = view.findViewById(R.id.profile_list);
        linearLayout = view.findViewById(R.id.no_connection);

        // Connectivity is checked only once, when the view is created; the layout switches only
        // between the list and the no-connection view.
        if (isConnected(c)) {
            lv.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            new FetchProfiles().execute();
        } else {
            linearLayout.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        return view;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        assert man != null;
        NetworkInfo activeNetworkInfo = man.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not yet connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Inner class, so it reads the fragment's c and lv directly.
     */
    public class FetchProfiles extends AsyncTask<String, String, String> {
        URL JsonURL;
        /**
         * Filled on the background thread and handed to the adapter only in onPostExecute, after
         * doInBackground has finished.
         */
        ArrayList<Profile> profileList = new ArrayList<>();
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(c);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Please Wait...");
            pd.setIndeterminate(true);
            // The user cannot dismiss the spinner while loading; onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JsonURL = new URL("http://www.profiles-site.example/api.php?set=5");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            JSONArray jsonArray = jsonParser.getJSON(JsonURL);
            try {
                // A JSONException on any element ends the loop but keeps the profiles parsed
                // before it; if element 3 lacks "image", elements 0 to 2 are still shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Profile profile = new Profile(jsonObject.getString("line1"), jsonObject.getString("line2"), jsonObject.getString("line3"), jsonObject.getString("line4"), jsonObject.getString("name"), jsonObject.getString("profile_id"), jsonObject.getString("image"));
                    profileList.add(profile);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is unused; the list reaches onPostExecute through the field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Each completed fetch builds a fresh adapter over its own list.
            CustomAdapter mAdapter = new CustomAdapter(profileList, c);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(c);
            lv.setLayoutManager(mLayoutManager);
            lv.setItemAnimator(new DefaultItemAnimator());
            lv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            pd.dismiss();
        }
    }

}
