/*
 * Binds a list of Profile records to RecyclerView rows, each showing a name, four text lines and a
 * picture that Picasso loads from the server's upload path using the profile's picture file name.
 * Each row's button opens a dialog that collects name, phone, gender and address. Once all four
 * fields are non-empty, the dialog closes and a Register task sends them, with that row's profile
 * id, as query parameters to the server. The task then shows the server's reply in a toast. The
 * list given to the constructor is kept by reference and read directly for positions and size.
 */
package com.project.friendnow;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
    /**
     * Backing list; getItemCount and onBindViewHolder index straight into it, so a caller that
     * changes it must notify the adapter.
     */
    ArrayList<Profile> profile;
    /**
     * Used for Picasso, the dialog builder, the dialog's inflater and the Register toast, so it
     * must be a context that can host a dialog, such as an Activity.
     */
    Context c;

    public CustomAdapter(ArrayList<Profile> profile, Context c) {
        this.profile = profile;
        this.c = c;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still gives the row its layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Final so the click handlers below capture this binding's profile; the listener is
        // replaced on every bind, so a recycled holder always submits the profile it currently
        // shows.
        final Profile prof = profile.get(position);
        // trim strips whitespace around the stored file name, so " a.jpg " becomes "a.jpg" before
        // it is appended to the upload path.
        String pic_url = "http://www.profiles-site.example/admin/user/uploads/" + prof.getProfile_pic().trim();
        // Picasso loads asynchronously and cancels an earlier request into the same ImageView, so
        // a recycled row ends with this profile's picture rather than a previous one's.
        Picasso.with(c).load(pic_url).into(holder.profile_pic);
        holder.name.setText(prof.getName());

        holder.line1.setText(prof.getLine1());
        holder.line2.setText(prof.getLine2());
        holder.line3.setText(prof.getLine3());
        holder.line4.setText(prof.getLine4());

        holder.interested.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(c);
                // Inflated with no root because the view is handed to the dialog through setView.
                View view = LayoutInflater.from(c).inflate(R.layout.layout_dialog, null);
                final EditText name_et = view.findViewById(R.id.nameet);
                final EditText no_et = view.findViewById(R.id.noet);
                final EditText gender_et = view.findViewById(R.id.sexet);
                final EditText address_et = view.findViewById(R.id.addresset);
                Button submit = view.findViewById(R.id.submit);
                ImageButton close = view.findViewById(R.id.close);
                alert.setView(view);

                // The builder's show() creates, displays and returns the dialog; it is kept final
                // so the submit and close handlers can dismiss it.
                final AlertDialog dialog = alert.show();
                dialog.show();

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fields are checked in a fixed order and the first empty one stops the
                        // check, so one tap flags one field; with the name filled and the phone
                        // empty, only the phone is flagged. Text is not trimmed, so a field
                        // holding only spaces counts as filled.
                        if (name_et.getText().toString().isEmpty()) {
                            name_et.setError("Please fill this field");
                        } else if (no_et.getText().toString().isEmpty()) {
                            no_et.setError("Please fill this field");
                        } else if (gender_et.getText().toString().isEmpty()) {
                            gender_et.setError("Please fill this field");
                        } else if (address_et.getText().toString().isEmpty()) {
                            address_et.setError("Please fill this field");
                        } else {
                            dialog.dismiss();
                            // The field views still hold their text after dismiss. A new task is
                            // built for every submission because an AsyncTask instance can be
                            // executed only once.
                            new Register(name_et.getText().toString(), no_et.getText().toString(), gender_et.getText().toString(), address_et.getText().toString(), prof.getProfile_id(), c).execute();
                        }
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        return profile.size();
    }


    /**
     * Looks up the row's views once when the row is created, so binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, line1, line2, line3, line4;
        Button interested;
        ImageView profile_pic;

        public MyViewHolder(View convertView) {
            super(convertView);
            name = convertView.findViewById(R.id.name);
            line1 = convertView.findViewById(R.id.txtline1);
            line2 = convertView.findViewById(R.id.txtline2);
            line3 = convertView.findViewById(R.id.txtline3);
            line4 = convertView.findViewById(R.id.txtline4);
            interested = convertView.findViewById(R.id.interested);
            profile_pic = convertView.findViewById(R.id.profile_img);
        }
    }

    /**
     * Static, so it keeps no reference to the adapter and gets every value through its private
     * constructor; execute() passes no parameters and the varargs go unused.
     */
    public static class Register extends AsyncTask<String, String, String> {

        URL JsonURL;
        String name, no, gender, address, profile_id;
        String message;
        Context c;

        private Register(String name, String no, String gender, String address, String profile_id, Context c) {
            this.name = name;
            this.no = no;
            this.gender = gender;
            this.address = address;
            this.profile_id = profile_id;
            this.c = c;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // user input is encoded so it cannot break or extend the query
                JsonURL = new URL("http://www.profiles-site.example/api.php?set=4&&name=" + URLEncoder.encode(name, "UTF-8") + "&&phone=" + URLEncoder.encode(no, "UTF-8") + "&&sex=" + URLEncoder.encode(gender, "UTF-8") + "&&address=" + URLEncoder.encode(address, "UTF-8") + "&&gcmid=hscshvcjh&&profile_id=" + profile_id);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObj = jsonParser.getJSONObj(JsonURL);
            try {
                message = jsonObj.getString("massage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread, where a toast may be shown; s is the value doInBackground
            // returned.
            Toast toast = Toast.makeText(c, s, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
