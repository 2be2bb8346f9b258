/*
 * Shows the verses of one chapter as list rows, each with a bookmark toggle, an optional embedded
 * note, and a hidden panel that holds the favourite and share buttons. Verses come from the
 * chapter passed in, or are fetched from the BibleContainer when the chapter has none. On every
 * bind, the adapter asks BibleUtils.settingsHolder whether the verse is bookmarked and builds the
 * verse reference first if it is missing. The favourite button adds or removes that bookmark. Text
 * size is read from the "txtSize" preference when a row is created, and the font methods change it
 * in steps of 4.
 */
package com.allero.myholybible;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bible.Bible;
import app.bible.BibleContainer;
import app.bible.Book;
import app.bible.Bookmark;
import app.bible.Chapter;
import app.bible.VerseNote;
import app.bible.util.AppUtils;

import java.util.ArrayList;

public class VerseListAdapter extends BaseAdapter {
	private static String logTag = "ListVersesAdapater";
	Context context = null;
	/**
	 * When this is true and verseRef is set, a row shows the reference in bold italic on its own
	 * line instead of the verse number.
	 */
	public boolean showReference = false;
	public static class VerseViewHolder {
		public TextView verseText;
		public ImageView showHideButton;
		public LinearLayout bookmarkLayout;
		public ImageView favButton;
		public ImageView noteButton;
		public ImageView likeButton;
		public LinearLayout embNoteLayout;
		public TextView embNoteText;
		public ImageView embNoteButton;
	}
	/**
	 * Both font methods set this to 4 before using it.
	 */
	public int fontStep = 0;
	/**
	 * Starts at 14 and is replaced by the saved "txtSize" value each time a new row is created.
	 */
	int fontSize = 14;
	/**
	 * Computed once from the starting value: 14 * 3 + 1 = 43. Later size changes do not move this
	 * limit.
	 */
	int maxFontSize = fontSize * 3 + 1;
	/**
	 * Position whose panel stays open across rebinds; -1 means no row.
	 */
	private int selectedPosition = -1;
	private Chapter chapter;
	private LayoutInflater inflater;

	public VerseListAdapter(Context ctx, Chapter chapter) {
		this.context = ctx;
		this.chapter = chapter;
		this.inflater = LayoutInflater.from(ctx);
		if (chapter != null) {
			// A fetch happens only when the chapter has no verses yet.
			if (chapter.verses == null || chapter.verses.size() < 1) {
				Log.d(logTag, "chapter verseList is empty or null so initialize");
				initialize();
			}
		}
	}

	private void initialize() {
		Log.d(logTag, "initialize() ");
		if (this.chapter == null) {
			Log.d(logTag, "initialize() bibleChapter should not be null");
			return;
		} else if (this.chapter.verses != null) {
			return;
		}

		BibleContainer bibleContainer = BibleUtils.getBibleContainer(context, false);
		if (bibleContainer == null) {
			return;
		}
		Log.d(logTag, "initialize() got bibleContainer");
		// Verses are looked up by the chapter's book id and chapter id, so chapter.book must be
		// set.
		ArrayList<VerseNote> verses = bibleContainer.getVerses(this.chapter.book.bookId, this.chapter.chapterId);
		// A null or empty result leaves chapter.verses as it was.
		if (verses == null || verses.size() < 1) {
			Log.d(logTag, "initialize() verses list should not be null, but it is.... bad");
		} else {
			Log.d(logTag, "initialize got Verses " + verses.size());
			this.chapter.verses = verses;
		}
	}


	/**
	 * Steps down by 4 only while the size is above 14, so 26 goes to 22, then 18, then 14 and
	 * stops. The new size is saved to "txtSize", but rows already created keep their size until
	 * new rows are inflated.
	 */
	public void decreaseFontSize() {
		this.fontStep = 4;
		if (this.fontSize > 14) {
			this.fontSize = this.fontSize - this.fontStep;
			AppUtils.putIntPref(context, "txtSize", this.fontSize);
		} else {
			Log.d(logTag, "Font Size is higher than 22 too large.");
		}
	}

	/**
	 * Builds and caches verse.verseRef as book name, chapter and verse; for example, John, chapter
	 * 3, verse 16 gives "John 3:16". The bookmark is then looked up by that string. The chapter's
	 * own book is used before a lookup by verse.bookId. No reference is built when bookId is
	 * negative or no book is found, and any exception during building is only logged.
	 */
	Bookmark getVerseBookmark(VerseNote verse) {

		if (verse.verseRef == null) {
			try {
				Log.d(logTag, "doesVerseBookmarkExist reference is null so attempt to obtain reference " + verse);
				BibleContainer bibleContainer = BibleUtils.getBibleContainer(this.context, false);
				if (bibleContainer != null) {
					if (verse.bookId > -1) {
						Book book = null;
						if (this.chapter != null && this.chapter.book != null) {
							book = this.chapter.book;
						} else {
							book = bibleContainer.getBookById(verse.bookId);
						}
						if (book != null) {
							verse.verseRef = book.name + " " + verse.chapterId + ":" + verse.verseId;
							Log.d(logTag, "verse ref created. ");
						}
					}
				}
			} catch (Exception ex) {
				Log.d(logTag, "doesVerseBookmarkExist " + ex.toString());
			}
		} else {
			Log.d(logTag, "doesVerseBookmarkExist reference is already set; now calling BibleUtils.storageSQLContainer.getVerseBookmark " + verse.verseRef);
		}
		return BibleUtils.settingsHolder.getVerseBookmark(verse.verseRef);
	}

	public Chapter getChapter() {
		return this.chapter;
	}

	/**
	 * Steps up by 4 while the size is below maxFontSize. From 14 it goes 18, 22, and on to 42,
	 * then 46; 46 is not below 43, so it stops there.
	 */
	public void increaseFontSize() {
		this.fontStep = 4;
		if (this.fontSize < this.maxFontSize) {
			this.fontSize = this.fontSize + this.fontStep;
			AppUtils.putIntPref(context, "txtSize", this.fontSize);
		} else {
			Log.d(logTag, "Font Size is higher than 22 too large.");
		}
	}

	public int getCount() {
		// Requires chapter and its verse list to be non-null.
		return this.chapter.verses.size();
	}

	public Object getItem(int position) {
		if (position <= this.chapter.verses.size()) {
			return this.chapter.verses.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		VerseViewHolder holder;
		final VerseListAdapter.VerseViewHolder finalHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_verse_cell_layout2, parent, false);
			holder = new VerseViewHolder();
			holder.verseText = (TextView) convertView.findViewById(R.id.txtCellVerse);
			// The saved size is read only when a new row is inflated, so recycled rows keep the
			// size they were created with.
			this.fontSize = AppUtils.getIntPref(this.context, "txtSize", this.fontSize);
			holder.verseText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
			holder.showHideButton = (ImageView) convertView.findViewById(R.id.imgCellShowHide);
			holder.bookmarkLayout = (LinearLayout) convertView.findViewById(R.id.layout_cellBookmark);
			// The panel, note layout and note button all start hidden, and the bind below shows
			// the parts that apply.
			holder.bookmarkLayout.setVisibility(View.GONE);
			holder.favButton = (ImageView) convertView.findViewById(R.id.imgFav);
			holder.noteButton = (ImageView) convertView.findViewById(R.id.imgNote);
			holder.noteButton.setVisibility(View.GONE);
			holder.likeButton = (ImageView) convertView.findViewById(R.id.imgLikeVerse);
			holder.embNoteLayout = (LinearLayout) convertView.findViewById(R.id.layout_EmbNote);
			holder.embNoteLayout.setVisibility(View.GONE);
			holder.embNoteText = (TextView) convertView.findViewById(R.id.txtEmNote);
			holder.embNoteButton = (ImageView) convertView.findViewById(R.id.imgEmNote);
			holder.embNoteButton.setVisibility(View.GONE);
			finalHolder = holder;
			convertView.setTag(holder);
		} else {
			finalHolder = (VerseViewHolder) convertView.getTag();
		}
		// With a null verse list, the row keeps whatever it showed at its last bind.
		if (this.chapter.verses != null) {
			final VerseNote vers = this.chapter.verses.get(position);
			// The bookmark lookup runs on every bind and refreshes vers.flagged, which the click
			// handlers below read.
			if (this.getVerseBookmark(vers) != null) {
				vers.flagged = true;
				finalHolder.showHideButton.setImageResource(R.drawable.bookmark_on);
			} else {
				vers.flagged = false;
				finalHolder.showHideButton.setImageResource(R.drawable.popup_bottom_arrow_raster_night);
			}

			final String noteText = vers.getNotes();
			if (noteText != null) {
				finalHolder.embNoteButton.setVisibility(View.VISIBLE);
				finalHolder.embNoteText.setText(noteText);
				finalHolder.embNoteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The note layout's tag records its open state: a non-null tag means the
						// note is open, so this click closes it.
						if (finalHolder.embNoteLayout.getTag() != null || noteText == null) {
							finalHolder.embNoteLayout.setVisibility(View.GONE);
							finalHolder.embNoteLayout.setTag(null);
						} else {
							finalHolder.embNoteLayout.setVisibility(View.VISIBLE);
							finalHolder.embNoteLayout.setTag("visible");
						}
					}
				});
			} else {
				finalHolder.embNoteButton.setVisibility(View.GONE);
				// A recycled row may still have the previous verse's note open.
				finalHolder.embNoteLayout.setVisibility(View.GONE);
				finalHolder.embNoteLayout.setTag(null);
			}
			// The prefix is the verse number in bold. With showReference set and a known
			// reference, it is the reference in bold italic followed by a line break instead. For
			// example, verse 16 gives "  <b>16</b> " followed by the verse text.
			Spanned span = Html.fromHtml("  <b>" + (vers.verseRef != null && this.showReference ? "<i>" + vers.verseRef + "</b></i><br> " : vers.verseId + "</b> ") + vers.getDisplayText());
			finalHolder.verseText.setText(span, TextView.BufferType.SPANNABLE);
			// Only the selected position keeps its panel open. Any other bind closes the panel and
			// clears the toggle's tag so the next tap opens it.
			if (this.selectedPosition != position) {
				finalHolder.bookmarkLayout.setVisibility(View.GONE);
				finalHolder.showHideButton.setTag(null);
			} else {
				finalHolder.bookmarkLayout.setVisibility(View.VISIBLE);
			}
			// The toggle's own tag holds the panel state: non-null means open. Each click reads
			// the verse again by position.
			finalHolder.showHideButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					VerseNote vers = VerseListAdapter.this.chapter.verses.get(position);

					if (view.getTag() != null) {
						finalHolder.bookmarkLayout.setVisibility(View.GONE);
						view.setTag(null);
						if (vers.flagged) {
							finalHolder.showHideButton.setImageResource(R.drawable.bookmark_on);
						} else {
							finalHolder.showHideButton.setImageResource(R.drawable.popup_bottom_arrow_raster_night);
						}

					} else {
						// When the panel opens, the favourite icon is set to match the verse's
						// current bookmark flag.
						view.setTag("Visible");
						if (vers.flagged) {
							finalHolder.favButton.setImageResource(R.drawable.remove_from_favorites1);
							finalHolder.showHideButton.setImageResource(R.drawable.bookmark_on);

						} else {
							finalHolder.favButton.setImageResource(R.drawable.add_to_favorites1);
							finalHolder.showHideButton.setImageResource(R.drawable.popup_top_header_arrow_raster_night);
						}
						finalHolder.bookmarkLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			finalHolder.likeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					VerseNote vers = VerseListAdapter.this.chapter.verses.get(position);
					// The share text is the bold bible abbreviation, then the reference and the
					// verse text. Html.fromHtml turns it into plain text before it is passed to
					// shareFacebook.
					Bible curBible = BibleUtils.getBibleContainer(VerseListAdapter.this.context, false).getCurrentBible();
					String str = vers.verseRef != null ? vers.verseRef + "<br>" : "";
					str = str + vers.getDisplayText();
					if (curBible.abbreviation != null) {
						str = "<b>" + curBible.abbreviation + "</b> - " + str;
					}
					Log.d(VerseListAdapter.logTag, "To share on Facebook. " + Html.fromHtml(str));
					BibleUtils.shareFacebook((android.app.Activity) VerseListAdapter.this.context, Html.fromHtml(str).toString());
				}
			});

			finalHolder.favButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					VerseNote vers = VerseListAdapter.this.chapter.verses.get(position);

					// Storage is checked again here rather than relying on vers.flagged. The flag
					// changes only when the add or delete call reports success.
					if (VerseListAdapter.this.getVerseBookmark(vers) != null) {
						if (BibleUtils.settingsHolder.deleteVerseBookmark(vers.verseRef)) {
							vers.flagged = false;
							Toast.makeText(VerseListAdapter.this.context, VerseListAdapter.this.context.getString(R.string.verseBookmarkRemoved),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (BibleUtils.settingsHolder.addVerseBookmark(vers)) {
							vers.flagged = true;
							Toast.makeText(VerseListAdapter.this.context, VerseListAdapter.this.context.getString(R.string.verseBookmarkAdded),
									Toast.LENGTH_SHORT).show();
						}
					}
					// The icon follows the flag, so an add or delete that does not succeed leaves
					// the icon as it was.
					if (vers.flagged) {
						finalHolder.favButton.setImageResource(R.drawable.remove_from_favorites1);
					} else {
						finalHolder.favButton.setImageResource(R.drawable.add_to_favorites1);
					}
				}
			});
		}
		return convertView;
	}
}
