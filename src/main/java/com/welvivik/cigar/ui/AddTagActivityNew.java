/*
 * Lets the user pick or type a tag and returns it to the caller with RESULT_OK, as a string extra
 * under EXTRA_STRING. setup fills a five-column grid with topic names fetched from the server,
 * dropping names that differ only in letter case. It also wires the text box so that typing shows
 * or hides the clear and submit controls. A tapped grid item, the submit button, and the search or
 * enter key all end in finishWithTag, which rejects a tag longer than nine characters after
 * trimming instead of returning it.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.cigar.adapter.TagListAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.AddTag;
import com.welvivik.cigar.model.Sort;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;

public class AddTagActivityNew extends BaseActivity
{

	/**
	 * Key under which the chosen tag is put in the result intent.
	 */
	public static final String EXTRA_STRING = "extraString";
	@ViewInject(R.id.add_tag_txt)
	private EditText tagInput;

	@ViewInject(R.id.add_tag_txt_clear)
	private ImageButton clearButton;

	@ViewInject(R.id.addtag_submit_wrap)
	private LinearLayout submitWrap;

	@ViewInject(R.id.addtag_submit_btn)
	private Button submitButton;

	@ViewInject(R.id.add_tag_listview)
	private RecyclerView tagList;

	private GridLayoutManager layoutManager;
	private List<AddTag> tags = new ArrayList<AddTag>();
	private TagListAdapter adapter;
	private Activity activity;
	private HttpHandler httpHandler;

	@OnClick(R.id.addtag_cancel)
	public void onCancelClick(View view)
	{
		finish();
	}

	@OnClick(R.id.add_tag_txt_clear)
	public void onClear(View view)
	{
		tagInput.setText("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tag_new);
		activity = this;
		ViewUtils.inject(this);
		setup();
	}

	@OnClick(R.id.addtag_submit_btn)
	public void onSubmitClick(View view)
	{
		String text = tagInput.getText().toString().trim();
		finishWithTag(text);
	}

	private void bindInputListeners()
	{
		TextWatcher textWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String text = tagInput.getText().toString();
				// The clear button shows for any text, even spaces, while the submit bar needs
				// text that is not blank after trimming; typing two spaces shows only the clear
				// button.
				clearButton.setVisibility(text.equals("") ? View.INVISIBLE : View.VISIBLE);
				submitWrap.setVisibility(text.trim().equals("") ? View.INVISIBLE : View.VISIBLE);
				submitButton.setText("添加标签: " + text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};

		tagInput.addTextChangedListener(textWatcher);
		tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Consumes enter-key events other than key-down, so only the key-down reaches the
				// submit step below and one press does not submit twice.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN)
				{
					return true;
				}
				String value = tagInput.getText().toString().trim();
				// Search action or the enter key submits the typed tag
				boolean doFinish = (actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
				if (doFinish)
				{
					// A blank box still consumes the action but returns nothing to the caller.
					if (!value.equals(""))
					{
						finishWithTag(value);
					}
					return true;
				}
				else
				{
					// Other editor actions are left to the default handling.
					return false;
				}
			}
		});
	}

	private void setupTagList()
	{
		layoutManager = new GridLayoutManager(activity, 5);
		tagList.setLayoutManager(layoutManager);

		adapter = new TagListAdapter(activity, tags, R.layout.item_addtag_tag);
		adapter.setOnItemClickListener(new TagListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				AddTag dama = tags.get(position);
				finishWithTag(dama.getName());
			}
		});
		tagList.setAdapter(adapter);

		// The names arrive asynchronously. Each is added only if no listed tag has the same name
		// ignoring case, and the grid is then refreshed once.
		httpHandler = CigarApi3.SortApi.fetchOptionalTopics(getApplicationContext(), new CigarApi3.SortListCallback()
		{
			@Override
			public void onResult(List<Sort> result)
			{
				if (result != null)
				{
					for (Sort sort : result)
					{
						if (!containsTag(new AddTag(sort.getName())))
						{
							tags.add(new AddTag(sort.getName()));
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	private void setup()
	{
		setupTagList();
		bindInputListeners();
	}

	private void finishWithTag(String tag)
	{
		// Length is counted after trimming, so "  cigars  " counts as 6. A 10-character tag shows
		// a tip and keeps the screen open.
		if (tag.trim().length() > 9)
		{
			new TipDialog((Activity) activity).showWithIcon(R.drawable.ic_alert_white, R.string.addtag_max, true);
		}
		else
		{
			Intent data = new Intent();
			data.putExtra(EXTRA_STRING, tag);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Compares names ignoring case, so "Cuban" and "cuban" count as one tag.
	 */
	private boolean containsTag(AddTag tag)
	{
		for (AddTag a : tags)
		{
			if (a.getName().equalsIgnoreCase(tag.getName()))
			{
				return true;
			}
		}
		return false;
	}

}
