/*
 * Lists the installed packages with icon, label and package name, split into system and user apps,
 * and hosts the QuameTra SDK's menu-driven ad wall. onCreate starts the SDK, wires two radio
 * buttons and a main-thread Handler, then runs loadApps on a worker thread that fills both lists
 * and posts message 0. Message 0 builds the AppAdapter over mApps. Messages 1 and 2 are sent by
 * the radio buttons after they repoint mApps; they swap the adapter's list and refresh it.
 */
package com.gartator.pkgviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quametra.sdk.QuameTra;
import com.quametra.sdk.wall.widget.UpdateScordNotifier;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements UpdateScordNotifier {
	
	private ListView listView;
	private Handler handler;
	private TextView mLoading;
	/**
	 * Points at whichever of mSysApps or mUnSysApps is on show; switching tabs only repoints it
	 * and posts a message, so no list is ever copied.
	 */
	private ArrayList<AppInfo> mApps;
	private ArrayList<AppInfo> mSysApps;
	private ArrayList<AppInfo> mUnSysApps;
	/**
	 * Package names already seen by loadApps, used to drop duplicate entries from the installed
	 * list.
	 */
	ArrayList<String> tempPkgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        QuameTra.getInstance(this).initInstance(this);
        mApps = new ArrayList<MainActivity.AppInfo>();
        mSysApps = new ArrayList<MainActivity.AppInfo>();
        mUnSysApps = new ArrayList<MainActivity.AppInfo>();
        RadioButton sysButton = (RadioButton)findViewById(R.id.sys);
        sysButton.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
                // Acts only when the click leaves this button checked; the message is dropped if
                // the first list has not been shown yet.
                if (sysButton.isChecked()) {
                    mApps = mSysApps;
                    handler.sendEmptyMessage(1);
                }
            }
        });

        RadioButton unsysButton = (RadioButton)findViewById(R.id.unsys);
        unsysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unsysButton.isChecked()) {
                    mApps = mUnSysApps;
                    handler.sendEmptyMessage(2);
                }
            }
        });
        tempPkgList = new ArrayList<String>();
        listView = (ListView)findViewById(R.id.lv);
        mLoading = (TextView)findViewById(R.id.textView2);
        // Created on the main thread, so handleMessage runs there and may touch views even though
        // loadApps posts message 0 from its worker thread.
        handler = new Handler() {
              private AppAdapter adapter;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 0:
                    mLoading.setVisibility(View.GONE);
                    // The adapter is made only here, once loading has finished; before that, tab
                    // messages find it null and are ignored, and loadApps itself picks the list
                    // for the checked tab.
                    adapter = new AppAdapter(MainActivity.this, mApps);
                    listView.setAdapter(adapter);
                    Toast.makeText(MainActivity.this, "点memu键有惊喜哦", Toast.LENGTH_SHORT).show();
                    break;
                case 1:                  
                case 2:
                    // the list may not be loaded yet
                    if (adapter == null) {
                        break;
                    }
                    // setList only swaps the reference, so notifyDataSetChanged is needed for the
                    // ListView to redraw.
                    adapter.setList(mApps);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }
            
        };
        // Loading icons and labels for every package is slow, so it runs off the main thread and
        // reports back with message 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadApps();
                handler.sendEmptyMessage(0);
            }
        }).start();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE,0,0,"精品应用推荐");        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        QuameTra.getInstance(MainActivity.this).showAdWall(MainActivity.this);
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onDestroy() {
        // Reports the close to the SDK before the activity is torn down.
        QuameTra.getInstance(this).recordAppClose();
        super.onDestroy();
    }

    private void loadApps() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ApplicationInfo> apps = this.getPackageManager().getInstalledApplications(0);
        PackageManager pm = this.getPackageManager();
        for (ApplicationInfo info : apps) {
            AppInfo app = new AppInfo();
            app.iconDrawable = info.loadIcon(pm);
            app.nameString = info.loadLabel(pm).toString();
            String pkgName = info.packageName;
            app.pkgNameString = pkgName;
            // Duplicate package names are skipped, so each package appears once across the two
            // lists.
            if (tempPkgList.contains(pkgName)) {
                continue;
            }
            tempPkgList.add(pkgName);
            // Masking both flags sends updated system apps to the system list too: a
            // user-installed app has neither bit, so result is 0 and it goes to mUnSysApps, while
            // a preinstalled app that was updated has FLAG_UPDATED_SYSTEM_APP set and goes to
            // mSysApps.
            int result = info.flags & (ApplicationInfo.FLAG_SYSTEM 
                    | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            if (result == 0) {
                mUnSysApps.add(app);
            } else {
                mSysApps.add(app);
            }
        }
        // User apps are shown by default; a tab chosen while loading was still running is kept.
        mApps = ((RadioButton)findViewById(R.id.sys)).isChecked() ? mSysApps : mUnSysApps;
    }

    class AppInfo {
        Drawable iconDrawable;
        String pkgNameString;
        String nameString;
        
    }
    class AppViewHolder
    {
        ImageView imageView;
        TextView pkgTextView;
        TextView nameTextView;
    }
    
    /**
     * Holds the list by reference and never copies it, so swapping or changing the list takes
     * effect after notifyDataSetChanged.
     */
    public class AppAdapter extends BaseAdapter {
        ArrayList<AppInfo> mList;
        Context mContext;
        public AppAdapter(Context context, ArrayList<AppInfo> list) {
            mList = list;
            mContext = context;
        }
        
        public void setList(ArrayList<AppInfo> list) {
            mList = list;
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AppInfo; code that wants the entry must index
            // mList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder = null;
            // A recycled row already carries its holder in its tag, so the three findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                holder = new AppViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater)mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_appinfo, null);
                holder.imageView = (ImageView)convertView.findViewById(R.id.iv_appicon);
                holder.nameTextView = (TextView)convertView.findViewById(R.id.tv_appname);
                holder.pkgTextView = (TextView)convertView.findViewById(R.id.tv_apppkg);
                convertView.setTag(holder);
            } else {
                holder = (AppViewHolder)convertView.getTag();
            }

            AppInfo app = mList.get(position);
            holder.imageView.setImageDrawable(app.iconDrawable);
            holder.pkgTextView.setText(app.pkgNameString);
            holder.nameTextView.setText(app.nameString);
            return convertView;
        }
    }

    /**
     * Both score callbacks are empty, so the SDK's score results do not reach this screen.
     */
    @Override
    public void updateScoreSuccess(int type, int score, int pointTotal, String msg) {
        
    }

    @Override
    public void updateScoreFailed(int type, int code, String msg) {
        
    }

}
