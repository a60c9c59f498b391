/*
 * Lets the user place up to four text tags on each picture passed in through the "images" extra,
 * then returns the pictures and all tags to the caller. A horizontal thumbnail strip selects which
 * picture is current; selectPic clears the drag layout and rebuilds one draggable view per tag of
 * that picture. Every tag view carries a TagViewHolder as its view tag, which the drag, tap, and
 * long-press handlers use to reach the Tag object kept in the shared tags list. Drag ends store
 * both raw pixel offsets and fractional coordinates, computed in layoutTagX and layoutTagY.
 */
package com.welvivik.cigar.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvivik.cigar.adapter.TagListAdapter;
import com.welvivik.cigar.adapter.TagPicThumbAdapter;
import com.welvivik.cigar.list.BaseActivity;
import com.welvivik.cigar.model.AddTag;
import com.welvivik.cigar.model.Sort;
import com.welvivik.cigar.model.Tag;
import com.welvivik.cigar.model.TagPic;
import com.welvivik.cigar.ui.utils.CigarApi3;
import com.welvivik.cigar.ui.utils.DisplayUtils;
import com.welvivik.cigar.widget.ViewDragLayout;
import com.welvivik.cigar.widget.dialog.TipDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.yzl.ciger.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishAddTagActivity extends BaseActivity {

	public static final String EXTRA_TAGPICS = "extraTagpics" ;
	
	public static final String EXTRA_TAGS    = "extraTags" ;
	
	public static final String IMAGES        = "images" ;
	
	@ViewInject(R.id.addtag_pic_wrap)
	private RelativeLayout   picWrap ;
	
	@ViewInject(R.id.addtag_pic_pic)
	private ImageView        picView ;
	@ViewInject(R.id.addtag_tag_wrap)
	private ViewDragLayout   dragLayout ;
	
	@ViewInject(R.id.addtag_thumb_list)
	private RecyclerView     thumbList ;
	
	@ViewInject(R.id.add_tag_listview)
	private RecyclerView     tagList ;
	
	private LinearLayoutManager  linearManager ;
	
	private GridLayoutManager    gridManager ;
	
	private TagPicThumbAdapter   thumbAdapter ;
	
	private TagListAdapter       tagAdapter ;
	
	private Activity         activity ;
	
	private List<Tag>        tags = new ArrayList<Tag>() ;
	
	private List<TagPic>     pics = new ArrayList<TagPic>() ;
	
	private List<AddTag>     addTags = new ArrayList<AddTag>() ;
	
	private HttpHandler      httpHandler ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two requests return here: 9 from the camera footer of the thumbnail strip (picture
		// selector) and 10002 from the footer of the tag grid (free-text tag entry).
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 9){
				List<TagPic> selectedPics = (ArrayList<TagPic>) data.getSerializableExtra("select_result_tagpic") ;
				if(selectedPics != null && selectedPics.size() > 0){
					// Pictures are matched by local path, ignoring case, so a picture that was
					// already in the list keeps its existing object and current flag.
					for(TagPic pic : selectedPics){//增 
						if(!containsPic(pic)){
							pics.add(pic) ;
						}
					}
					List<TagPic> delList = new ArrayList<TagPic>() ; 
					// After this pass the list holds exactly the selected paths. Because the
					// selection is non-empty, the fallback below can always use index 0.
					for(TagPic pic : pics){//删
						boolean finded = false ;
						for(TagPic pic2 : selectedPics){
							if(pic.getLocalDir().equalsIgnoreCase(pic2.getLocalDir())){
								finded = true ; break ;
							}
						}
						if(!finded){
							delList.add(pic) ;
						}
					}
					pics.removeAll(delList) ;
					//remove tags
					for(TagPic pic : delList){
						removeTagsByDir(pic.getLocalDir()) ;
					}
					//如果之前所有的pic都被删除了
					if(getCurrentPic() == null){
						pics.get(0).setCurrent(true) ;
						selectPic(pics.get(0)) ;
					}
					thumbAdapter.notifyDataSetChanged();
				}
			}else if(requestCode == 10002){
				// The new tag goes onto whichever picture is current when the entry screen
				// returns.
				String tagName = data.getStringExtra("extraString") ;
				if(tagName != null){
					addTag(tagName , getCurrentPic().getLocalDir()
						   , getCurrentPic().getMinDir()) ;
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_add_tag);
		// The incoming list replaces the empty default. The first picture starts as current, and
		// later code relies on one picture always being current.
		pics = (List<TagPic>) getIntent().getSerializableExtra(IMAGES) ;
		pics.get(0).setCurrent(true);
		activity = this ;
		// Injection must run before initViews, which uses every injected view field.
		ViewUtils.inject(this) ;
		initViews() ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the optional-topics request started in setupTagList.
		if(httpHandler != null){
			httpHandler.cancel();
			httpHandler = null ;
		}
	}

	@OnClick(R.id.ciger_add_tag_next)
	public void onNextClick(View v){
		// The count covers tags on all pictures, so one tag on any picture is enough to continue.
		if(tags.size() < 1){
			new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white
					, R.string.addtag_pic_tag_min , true) ;
		}else{
			Intent intent = new Intent() ;
			// Each Tag carries its picture's local path, so the caller can pair tags with
			// pictures.
			intent.putExtra(EXTRA_TAGPICS, (Serializable)pics) ;
			intent.putExtra(EXTRA_TAGS, (Serializable)tags) ;
			setResult(Activity.RESULT_OK , intent) ;
			finish() ;
		}
	}
	
	@OnClick(R.id.ciger_add_tag_cancel)
	public void onCancelClick(View v) {
		finish();
	}
	
	private void adjustPicSize(){
		// Makes the picture and its wrapper square, with each side equal to the screen width. The
		// cast below requires the wrapper's parent to be a LinearLayout.
		ViewGroup.LayoutParams picps = picView.getLayoutParams() ;
		int width = DisplayUtils.getScreenWidth(activity) ;
		picps.width = width ; picps.height = width ;
		LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams) picWrap.getLayoutParams() ;
		ps.height = width ; ps.width = width ;
	}
	
	private void setupTagList(){
		// The suggestion grid has five columns. Tapping an entry adds its name as a tag on the
		// current picture, subject to the limits in addTag.
		gridManager = new GridLayoutManager(activity, 5) ;
		tagList.setLayoutManager(gridManager);
		tagAdapter = new TagListAdapter(activity, addTags, R.layout.item_addtag_tag) ;
		tagAdapter.setOnItemClickListener(new TagListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				addTag(addTags.get(position).getName() , getCurrentPic().getLocalDir()
						   , getCurrentPic().getMinDir()) ;
			}
		});
		View footView = activity.getLayoutInflater().inflate(R.layout.view_addtag_tag_btn, null) ;
		tagAdapter.addFooterView(footView);
		tagList.setAdapter(tagAdapter);
		
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , AddTagActivityNew.class) ;
				startActivityForResult(intent, 10002);
			}
		});
		
		// Topic names arrive asynchronously and are appended only when no entry with the same name
		// (ignoring case) exists. The handler is kept so onDestroy can cancel it.
		httpHandler = CigarApi3.SortApi.fetchOptionalTopics(getApplicationContext(), new CigarApi3.SortListCallback() {
			@Override
			public void onResult(List<Sort> sorts) {
				if(sorts != null){
					for(Sort sort : sorts){
						if(!containsAddTag(new AddTag(sort.getName()))){
							addTags.add(new AddTag(sort.getName())) ;
						}
					}
					tagAdapter.notifyDataSetChanged();
				}
			}
		}) ;
		
	}
	
	private void setupThumbList(){
		linearManager = new LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL , false) ;
		thumbList.setLayoutManager(linearManager);
		// The adapter shares the pics list itself, so the add and remove steps in onActivityResult
		// only need a notifyDataSetChanged.
		thumbAdapter = new TagPicThumbAdapter(activity, pics , R.layout.item_addtag_thumb) ;
		thumbAdapter.setOnItemClickListener(new com.welvivik.cigar.adapter.TagPicThumbAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				//选中
				if(!pics.get(position).getCurrent()){
					selectPic(pics.get(position)) ;
				}
			}
		});
		View footView = activity.getLayoutInflater().inflate(R.layout.item_addtag_thumb_camera, null) ;
		thumbAdapter.addFooterView(footView);
		thumbList.setAdapter(thumbAdapter);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , MultiImageSelectorActivity.class) ;
				ArrayList<String> selected = new ArrayList<String>() ;
				// Current paths are passed as "selectedPics", so the selector can show them as
				// chosen and return the full new selection.
				for(TagPic p : pics){
					selected.add(p.getLocalDir()) ;
				}
				intent.putExtra("selectedPics", selected) ;
				startActivityForResult(intent, 9);
			}
		});
	}
	
	private void setupDragListener(){
		dragLayout.setOnItemMoveLitener(new ViewDragLayout.OnItemMoveListener() {
			@Override
			public void onMoveY(View view, int endY) {
				// The holder's Tag is looked up again in tags by name and path, so the position
				// update lands on the stored Tag. When no match is found, the layout methods do
				// nothing.
				TagViewHolder holder = (TagViewHolder) view.getTag() ;
				Tag tag = findTag(holder.tag , tags) ;
				layoutTagY(view , tag , endY) ;
			}
			@Override
			public void onMoveX(View view, int endX) {
				TagViewHolder holder = (TagViewHolder) view.getTag() ;
				Tag tag = findTag(holder.tag , tags) ;
				layoutTagX(view , tag , endX) ;
			}
		});
	}
	
	private void initViews(){
		// setupThumbList must run before selectPic so the thumbnail adapter exists to be
		// refreshed.
		adjustPicSize() ; setupThumbList() ;
		setupDragListener() ; selectPic(pics.get(0));
		setupTagList() ;
	}
	
	/**
	 * Keeps exactly one picture flagged as current, then redraws that picture's tag views and
	 * loads its reduced image (minDir) into the main view.
	 */
	private void selectPic(TagPic pic){
		for(TagPic p : pics){
			if(p.getCurrent()){
				p.setCurrent(false) ;
			}
		}
		pic.setCurrent(true) ;
		// The null check covers calls made before the thumbnail adapter has been created.
		if(thumbAdapter != null){
			thumbAdapter.notifyDataSetChanged();
		}
		refreshTags(pic) ;
		Glide.with(activity).load(pic.getMinDir())
		    .centerCrop().crossFade()
		    .into(picView);
	}
	
	private boolean containsAddTag(AddTag tag){
		boolean res = false ;
		for(AddTag t : addTags){
			if(t.getName().equalsIgnoreCase(tag.getName())){
				res = true ;
				break ;
			}
		}
		return res ;
	}
	
	private void refreshTags(TagPic pic){
		clearTagViews();
		// Tag views are rebuilt from the tags list rather than updated in place, so each call
		// reflects any add, remove, or direction change.
		List<Tag> tagList = getTagsByDir(pic.getLocalDir()) ;
		for(Tag tag : tagList){
			addTagView(tag) ;
		}
	}
	
	private boolean containsPic(TagPic pic){
		boolean res = false ;
		for(TagPic p : pics){
			if(p.getLocalDir().equalsIgnoreCase(pic.getLocalDir())){
				res = true ;
				break ;
			}
		}
		return res ;
	}
	
	private void clearTagViews(){
		dragLayout.removeAllViews();
	}
	
	/**
	 * Returns the first picture flagged as current, or null if none is.
	 */
	private TagPic getCurrentPic(){
		for(TagPic pic : pics){
			if(pic.getCurrent()){
				return pic ; 
			}
		}
		return null ;
	}
	
	/**
	 * Stores the raw left offset, then a fractional x in the tag. For a "left" tag with a view,
	 * the view's measured width is added first, so x refers to its right end. Example with scale 2
	 * and screen 1080: cliped 2160, offset 540, x = (endX + 540 + 7dp) / 2160.
	 */
	private void layoutTagX(View tagView , Tag tag , int endX){
		if(tag != null){
			tag.setLeft(endX) ;
			float scale = DisplayUtils.getStringWidth(activity, tag.getLocalDir()) ;
			//layout current view with scale
			float screenWidth = (float)DisplayUtils.getScreenWidth(activity) ;
			if(tagView != null){
				if(tag.getDir().equals("left")){
					endX += DisplayUtils.measureWidth(activity , tagView) ;
				}
			}
			
			float x ;
			// Here scale is the value getStringWidth returns for the tag's local path. At or below
			// 1, x is taken against the plain screen width.
			if(scale <= 1){
				x = endX + DisplayUtils.dpToPx(activity, 7) ;
			}else{
				//offset caculate
				float cliped = scale * screenWidth ;
				float offset = (cliped / 2) - (screenWidth / 2) ;
				x = endX + offset + DisplayUtils.dpToPx(activity, 7) ;
				screenWidth = cliped ;
			}
			tag.setX(x / screenWidth + "");
		}
	}
	
	/**
	 * Mirror of layoutTagX on the vertical axis, with a 14dp pad and the offset applied when scale
	 * is at or below 1. Example with scale 0.5 and screen 1080: cliped 2160, offset 540, y = (endY
	 * + 540 + 14dp) / 2160.
	 */
	private void layoutTagY(View tagView , Tag tag , int endY){
		if(tag != null){
			tag.setTop(endY) ;
			float scale = DisplayUtils.getStringWidth(activity, tag.getLocalDir()) ;
			//layout current view with scale
			float screenWidth = (float)DisplayUtils.getScreenWidth(activity) ;
			float y ;
			if(scale <= 1){
				float cliped = (1f / scale) * screenWidth ;
				//offset caculate
				float offset = (cliped / 2) - (screenWidth / 2) ;
				y = endY + offset + DisplayUtils.dpToPx(activity, 14) ;
				screenWidth /= scale ;
			}else{
				y = endY + DisplayUtils.dpToPx(activity, 14) ;
			}
			tag.setY(y / screenWidth + "");
		}
	}
	
	/**
	 * Path matching ignores case, the same rule used by containsPic and getTagsByDir.
	 */
	private void removeTagsByDir(String dir){
		List<Tag> delList = new ArrayList<Tag>() ;
		for(Tag tag : tags){
			if(tag.getLocalDir().equalsIgnoreCase(dir)){
				delList.add(tag) ;
			}
		}
		tags.removeAll(delList) ;
	}
	
	private void toggleTagDir(View view){
		if(view.getTag() != null && view.getTag() instanceof TagViewHolder){
			TagViewHolder holder = (TagViewHolder) view.getTag() ;
			// Any direction other than "right" flips to "right".
			String dir = holder.tag.getDir().equals("right") ? "left" : "right" ;
			setTagDir(view , dir);
		}
	}
	
	private void setTagDir(View view , String dir){
		if(view.getTag() != null && view.getTag() instanceof TagViewHolder){
			TagViewHolder holder = (TagViewHolder) view.getTag() ;
			// "left" shows the second set of dot and arrow views. Any other value is treated as
			// right. In both cases x is recomputed from the stored left offset, because the
			// direction changes whether the view width is added.
			if(dir.equals("left")){
				holder.dotView.setVisibility(View.GONE); 
				holder.dotView2.setVisibility(View.VISIBLE); 
				
				holder.leftView.setVisibility(View.GONE); 
				holder.leftView2.setVisibility(View.VISIBLE);
				
				holder.rightView.setVisibility(View.GONE);
				holder.rightView2.setVisibility(View.VISIBLE);
				holder.tag.setDir("left"); 
				layoutTagX(view, holder.tag, holder.tag.getLeft()) ;
			}else{
				holder.dotView.setVisibility(View.VISIBLE); 
				holder.dotView2.setVisibility(View.GONE); 
				
				holder.leftView.setVisibility(View.VISIBLE); 
				holder.leftView2.setVisibility(View.GONE);
				
				holder.rightView.setVisibility(View.VISIBLE);
				holder.rightView2.setVisibility(View.GONE);
				holder.tag.setDir("right");
				layoutTagX(view, holder.tag, holder.tag.getLeft()) ;
			}
		}
	}
	
	private void addTagView(Tag tag){
		int count = dragLayout.getChildCount() ;
		LinearLayout view = createTagView(tag) ;
		dragLayout.addView(view);
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) ;
		// The margins place the view at the tag's stored raw pixel offsets within the drag layout.
		ps.setMargins(tag.getLeft(), tag.getTop(), 0, 0);
		view.setLayoutParams(ps);
		if(tag.getDir().equals("left")){
			TagViewHolder holder = (TagViewHolder) view.getTag() ;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleTagDir(view);
				// Rebuilding through selectPic redraws every tag view with its updated direction.
				selectPic(getCurrentPic()) ;
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showRemoveDialog(activity, view);
				return true;
			}
		});
	}
	
	/**
	 * A tag is refused when its picture already has four tags, or when a tag with the same name
	 * and path already exists.
	 */
	private void addTag(String tagName , String dir , String minDir){
		Tag tag = new Tag(tagName, dir, minDir);
		List<Tag> tagList = getTagsByDir(tag.getLocalDir()) ;
		if(tagList.size() >= 4){
			new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white
				, R.string.addtag_pic_tag_max , true) ;
		}else{
			Tag findedTag = findTag(tag , tagList);
			if(findedTag != null){
				new TipDialog(activity).showWithIcon(R.drawable.ic_alert_white
						, R.string.addtag_pic_tag_exist , true) ;
			}else{
				// A new tag starts 50px left of the horizontal centre. Its top is 68px times one
				// plus the existing tag count, measured before the add: 68 for the first tag, 136
				// for the second.
				layoutTagX(null, tag, DisplayUtils.getScreenWidth(activity) / 2 - 50) ;
				layoutTagY(null, tag, 68 + (68 * (getTagsByDir(tag.getLocalDir()).size()))) ;
				tags.add(tag) ;
				refreshTags(getCurrentPic()) ;
			}
		}
	}
	
	/**
	 * Names must match exactly. Paths are compared ignoring case, using the local path when the
	 * probe has one and the reduced-image path otherwise.
	 */
	private Tag findTag(Tag tag , List<Tag> tagList){
		Tag res = null ;
		for(Tag t : tagList){
			if(t.getName().equals(tag.getName())){
				boolean isDirMatch = false ;
				if(tag.getLocalDir() != null){
					if(t.getLocalDir().equalsIgnoreCase(tag.getLocalDir())){
						isDirMatch = true ;
					}
				}else{
					if(tag.getMinDir() != null){
						if(t.getMinDir().equalsIgnoreCase(tag.getMinDir())){
							isDirMatch = true ;
						}
					}
				}
				if(isDirMatch){
					res = t ; break ;
				}
			}
		}
		return res ;
	}
	
	/**
	 * Returns a new list, so callers may change it without touching tags.
	 */
	private List<Tag> getTagsByDir(String dir){
		List<Tag> tagList = new ArrayList<Tag>();
		for(Tag tag : tags){
			if(tag.getLocalDir().equalsIgnoreCase(dir)){
				tagList.add(tag) ;
			}
		}
		return tagList ;
	}
	
	private LinearLayout createTagView(Tag tag){
		LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_tag_new, null) ;
		// Child views are located by their string view tags in item_tag_new.
		TextView tagView = (TextView) view.findViewWithTag("tag_txt") ;
		RelativeLayout dotView = (RelativeLayout) view.findViewWithTag("tag_dot") ;
		RelativeLayout dotView2 = (RelativeLayout) view.findViewWithTag("tag_dot_2") ;
		
		ImageView leftView     = (ImageView) view.findViewWithTag("tag_left") ;
		ImageView leftView2     = (ImageView) view.findViewWithTag("tag_left_2") ;

		ImageView rightView     = (ImageView) view.findViewWithTag("tag_right") ;
		ImageView rightView2     = (ImageView) view.findViewWithTag("tag_right_2") ;
		
		tagView.setText(tag.getName());
		// The holder refers to the same Tag object that is in tags, which lets the remove dialog
		// delete it by identity.
		view.setTag(new TagViewHolder(tagView , dotView , dotView2, leftView, leftView2, rightView, rightView2, tag)) ;
		setTagDir(view , tag.getDir()) ;
		return view ;
	}
	
	/**
	 * Bundles one tag view's children with its Tag. scale defaults to 1 unless the longer
	 * constructor is used.
	 */
	public static class TagViewHolder{
		public TextView nameView ;
		public RelativeLayout dotView ;
		public RelativeLayout dotView2 ;
		public ImageView leftView ;
		public ImageView leftView2 ;
		public ImageView rightView ;
		public ImageView rightView2 ;
		
		public Tag tag ;
		public float   scale = 1 ;
		
		public TagViewHolder(TextView nameView , RelativeLayout dotView , RelativeLayout dotView2 , ImageView leftView , ImageView leftView2 , ImageView rightView , ImageView rightView2 , Tag tag){
			this.nameView = nameView ;
			this.dotView  = dotView ;
			this.dotView2  = dotView2 ;
			this.leftView = leftView ;
			this.leftView2 = leftView2 ;
			this.rightView  = rightView ;
			this.rightView2 = rightView2 ;
			this.tag = tag ;
		}
		
		public TagViewHolder(TextView nameView , RelativeLayout dotView , RelativeLayout dotView2 , ImageView leftView , ImageView leftView2 , ImageView rightView , ImageView rightView2 , Tag tag , float scale){
			this.nameView = nameView ;
			this.dotView  = dotView ;
			this.dotView2  = dotView2 ;
			this.leftView = leftView ;
			this.leftView2 = leftView2 ;
			this.rightView  = rightView ;
			this.rightView2 = rightView2 ;
			this.tag = tag ;
			this.scale = scale ;
		}
	}
	
	private void showRemoveDialog(Context mContext, final View view) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // The custom layout is set after show() so that it replaces the content the dialog
        // installs when it is shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.view_alertdialog);

        Button negativeBtn = (Button) window.findViewById(R.id.btn_neg);
        Button positiveBtn = (Button) window.findViewById(R.id.btn_pos);
        TextView titleText = (TextView) window.findViewById(R.id.txt_title);
        titleText.setVisibility(View.GONE) ;
        TextView textMessage = (TextView) window.findViewById(R.id.txt_msg);
        negativeBtn.setText(R.string.cancel) ;
        textMessage.setText(R.string.addtag_remove_confirm) ;
        textMessage.setPadding(10, 30, 10, 30) ;
        positiveBtn.setText(R.string.confirm) ;
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	try {
                	// Removes the tag by object identity, then rebuilds the current picture's tag
                	// views.
                	tags.remove(((TagViewHolder)view.getTag()).tag) ;
                	dragLayout.removeView(view);
                	selectPic(getCurrentPic()) ;
            	} catch (Exception e) {
				}
                dialog.cancel();
            }
        });
    }
		
}
