/*
 * Fills a list with one row per bible and drives download, delete and the rewarded-video gate from
 * those rows. getView chooses each row's icon by whether the bible's file exists on disk. An
 * existing file gets a check mark that offers deletion; a missing file gets a cloud icon wired to
 * BibleDownloadClickListener. startDownload runs one BibleDownloadTask at a time and refreshes the
 * list when that task completes. A rewarded ad passed to setRewardedVideoAd is loaded at once and
 * reloaded after each close, and its reward starts the download held in pendingBible and
 * pendingHolder.
 */
package com.allero.myholybible;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bible.Bible;
import app.bible.BibleContainer;
import app.bible.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BibleListAdapter extends BaseAdapter {
	ArrayList<Bible> bibles = null;
	Context context = null;
	 /**
	  * This field is non-null while a download runs, and startDownload refuses to begin another
	  * until the task listener clears it.
	  */
	 BibleDownloadTask downloadTask=null;
	/**
	 * BibleDownloadClickListener sets this field and pendingHolder before the reward dialog opens;
	 * onRewarded clears both once it starts the download.
	 */
	Bible pendingBible = null;
	BibleViewHolder pendingHolder = null;
	private LayoutInflater inflater;
	private boolean downloading;
	/**
	 * Stays null until setRewardedVideoAd receives a non-null ad. While it is null, a download
	 * click skips the reward dialog and downloads at once.
	 */
	com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;

	public static class BibleViewHolder {
		public TextView nameView;
		public TextView abbreviationView;
		public TextView languageView;
		public ImageView downloadImage;
		public ProgressBar progressBar;
	}

	/**
	 * The list is kept as given, not copied, and getCount requires it to be non-null.
	 */
	public BibleListAdapter(ArrayList<Bible> bibls, Context ctx) {
		this.bibles = bibls;
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return bibles.size();
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BibleViewHolder holder;
		if (convertView == null) {
			// Inflated with attachToRoot set to false because the ListView adds the row to itself.
			convertView = inflater.inflate(R.layout.layout_bible_list_cell, parent, false);
			holder = new BibleViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txtBibleName);
			holder.abbreviationView = (TextView) convertView.findViewById(R.id.txtAbreviation);
			holder.languageView = (TextView) convertView.findViewById(R.id.txtLanguage);
			holder.downloadImage = (ImageView) convertView.findViewById(R.id.imgDwnload);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progBar);
			convertView.setTag(holder);
		} else {
			holder = (BibleViewHolder) convertView.getTag();
		}
		final Bible bible = bibles.get(position);
		File bfile = null;
		// An absolute path is used as is, and a relative one is resolved under
		// BibleUtils.bibleFolder. For example, "kjv.db" becomes bibleFolder/kjv.db.
		if (bible.path != null) {
			if (bible.path.startsWith("/")) {
				bfile = new File(bible.path);
			} else {
				bfile = new File(BibleUtils.bibleFolder, bible.path);
			}
		}
		if (bible.language != null) {
			holder.languageView.setText(bible.language);
			holder.languageView.setVisibility(View.VISIBLE);
		} else {
			holder.languageView.setVisibility(View.INVISIBLE);
		}
		// The progress bar is hidden on every bind, so a recycled row never shows another bible's
		// progress. startDownload makes it visible again for the row being downloaded.
		holder.progressBar.setVisibility(View.INVISIBLE);

		// The file on disk decides the row state. After a delete or a download,
		// notifyDataSetChanged redraws the right icon. A bible without a path has no file.
		if (bfile != null && bfile.exists()) {
			// The path is captured as a final string, so the delete dialog removes this file even
			// if the row view is rebound to another bible meanwhile.
			final String absolutePath = bfile.getAbsolutePath();
			holder.downloadImage.setImageResource(R.drawable.check_mark_checked);
			holder.downloadImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BibleContainer bcont = BibleUtils.getBibleContainer(context, false);
					// The current bible, matched by abbreviation and language ignoring case,
					// cannot be deleted, nor the one the next start opens ("DefaultBibleDb").
					if ((bcont.getCurrentBible().abbreviation.equalsIgnoreCase(bible.abbreviation)
							&& bcont.getCurrentBible().language.equalsIgnoreCase(bible.language))
							|| bible.path.equals(AppUtils.getStringPref(context, "DefaultBibleDb", null))) {
						AppUtils.showAlert(context.getString(R.string.cannotDeleteCurrentBible), (Activity) context);
					} else {
						AppUtils.showConfirmDialog(String.format(context.getString(R.string.confirmBibleDelete), bible.name), (Activity) context,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								File fileToDelete = new File(absolutePath);
								try {
									// The boolean result of delete is not checked. The list is
									// redrawn either way, and the row stays checked while the file
									// still exists.
									fileToDelete.delete();
									notifyDataSetChanged();
								} catch (Exception ex) {
									Log.d("ListBiblesAdapter", "Bible delete failed " + ex.toString());
								}
							}
						});
					}
				}
			});
		} else {
			holder.downloadImage.setImageResource(R.drawable.dwnloadcloud_100);
			holder.downloadImage.setVisibility(View.VISIBLE);
			holder.downloadImage.setOnClickListener(new BibleDownloadClickListener(this,holder, bible));
		}
		holder.abbreviationView.setText(bible.abbreviation);
		holder.nameView.setText(bible.name);
		return convertView;
	}

	public Bible getItem(int pos) {
		// Returns null for a position at or past the end. A negative position goes on to
		// ArrayList.get, which throws.
		if (bibles != null && pos < bibles.size()) {
			return bibles.get(pos);
		}
		return null;
	}


	/**
	 * A call made while downloadTask is set only logs and returns, leaving the new row's progress
	 * bar hidden. The progress bar is handed to the task so that the task can report on it.
	 */
	final void startDownload(Bible toDownload, final ProgressBar progressBar, final ImageView imageView) {
		Log.d( "ListBiblesAdapter", "initiateDownload ....");
		if (downloadTask != null) {
			Log.d( "ListBiblesAdapter", "bibleDownloadTask is still live... dont initiate a 2nd");
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// The context is cast to Activity here as well, so it must be one.
			downloadTask = new BibleDownloadTask((Activity) context);
			downloadTask.setPreferredBible(toDownload);
			downloadTask.setProgressBar(progressBar);
			downloadTask.setListener(new BibleDownloadTask.DownloadListener() {
				@Override
				public void onDownloadComplete(HashMap<String, Object> result) {
					Log.d( "ListBiblesAdapter", "bibleDownloadTask completed.");
					downloading = false;
					// Redrawing makes getView check the file again, which turns the cloud icon
					// into a check mark.
					notifyDataSetChanged();
					// Clearing the task lets the next startDownload call run.
					downloadTask = null;
				}

				@Override
				public void onDownloadFailed() {
					Log.d( "ListBiblesAdapter", "taskFailed....");
					downloading = false;
					// On failure the list is not redrawn, so the row keeps its cloud icon and can
					// be tapped again.
					downloadTask = null;
				}
			});
			downloadTask.execute();
		}
	}


	public void setFacebookAd(com.facebook.CallbackManager facebookAd) {
		// No-op.
	}

	/**
	 * A null argument is ignored and keeps any earlier ad. The listener is attached before the
	 * first load so that load events reach it.
	 */
	public void setRewardedVideoAd(com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAdx) {
		if (rewardedVideoAdx != null) {
			rewardedVideoAd = rewardedVideoAdx;
			rewardedVideoAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoStarted() {
					Log.d("ListBiblesAdapter", "onRewardedVideoStarted()");
				}

				@Override
				public void onRewardedVideoAdLoaded() {
					Log.d("ListBiblesAdapter", "onRewardedVideoAdLoaded()");
				}

				@Override
				public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
					Log.d("ListBiblesAdapter", "onRewarded " + rewardItem.getType());
					// The pending pair is used once: it is cleared after startDownload, so a later
					// reward does not repeat the download. If another download is already running,
					// startDownload drops this request and the pair is still cleared.
					if (pendingBible != null&&pendingHolder!=null) {
						Log.d("ListBiblesAdapter", "Reward received...");
						Toast.makeText(context,context.getString(R.string.RewardReceivedMsg),Toast.LENGTH_LONG).show();
						startDownload(pendingBible, pendingHolder.progressBar, pendingHolder.downloadImage);
						pendingHolder = null;
						pendingBible = null;
					}
				}

				@Override
				public void onRewardedVideoAdClosed() {
					Log.d("ListBiblesAdapter", "onRewardedVideoAdClosed()");
					// Reloading after each close means a video is ready for the next download
					// click.
					loadRewardedVideo();
				}

				@Override
				public void onRewardedVideoAdLeftApplication() {
					Log.d("ListBiblesAdapter", "onRewardedVideoAdLeftApplication() ");
				}

				@Override
				public void onRewardedVideoAdOpened() {
					Log.d("ListBiblesAdapter", "onRewardedVideoAdOpened()");
				}

				@Override
				public void onRewardedVideoAdFailedToLoad(int errorCode) {
					Log.d("ListBiblesAdapter", "onRewardedVideoAdFailedToLoad code:" + errorCode);
				}

				@Override
				public void onRewardedVideoCompleted() {
					Log.d("ListBiblesAdapter", "onRewardedVideoCompleted()");
				}
			});
			loadRewardedVideo();
		}
	}

	private void loadRewardedVideo() {
		if (rewardedVideoAd == null) {
			Log.d("ListBiblesAdapter", "mRewardedVideo Cannot be null.");
		} else {
			// The ad unit id comes from a string resource, and each call builds a fresh default
			// request.
			rewardedVideoAd.loadAd(context.getString(R.string.rewardedAdVideoUnit),
					new com.google.android.gms.ads.AdRequest.Builder().build());
		}
	}

}
