/*
 * Shows a paged list of one course's attachments. Each row has a title, a size and an icon chosen
 * from the title's file extension. The course id arrives as an intent extra, and onCreate builds
 * the list UI before fetching the first page, so the adapter exists when the response comes in.
 * Each response is parsed into AttachmentInfo objects and handed to the adapter on the UI thread.
 * The adapter's load-more hook bumps the shared start counter and requests the next page, until a
 * short page removes the loading footer.
 */
package com.obletec.cmlearning.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obletec.cmlearning.R;
import com.obletec.cmlearning.abstracts.AbstractActivity;
import com.obletec.cmlearning.bean.AttachmentInfo;
import com.obletec.cmlearning.request.CMCallback;
import com.obletec.cmlearning.request.CMRequestManager;
import com.obletec.cmlearning.util.UIUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import net.zalsabex.xrecycleview.XRecyclerView;
import net.zalsabex.xrecycleview.XRecyclerViewAdapter;
import net.zalsabex.xrecycleview.XRecyclerViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonAttachmentsActivity extends AbstractActivity {
	XRecyclerView mXRecyclerView;
	ProgressBar mProgressBar;
	AttachmentsAdapter mAttachmentsAdapter;

	String mCourseId;
	/**
	 * Zero-based page index sent with each request. onLoadMore increments it before asking again,
	 * so the first call fetches page 0, the next page 1, and so on.
	 */
	int start = 0;

	/**
	 * Entry point for callers: the course id travels under the "courseId" extra, which initData
	 * reads back.
	 */
	public static void showLessonAttachmentsActivity(Activity activity, String courseId) {
		Intent intent = new Intent(activity, LessonAttachmentsActivity.class);
		intent.putExtra("courseId", courseId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_announcements);

		// initUI must run first because the callback in getLessonAttachments writes into
		// mAttachmentsAdapter, which initUI creates.
		initUI();
		initData();
	}

	private void initData() {
		mCourseId = getIntent().getStringExtra("courseId");
		getLessonAttachments();
	}

	private void initUI() {
		this.findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) this.findViewById(R.id.tv_title)).setText("附件");

		mXRecyclerView = (XRecyclerView) this.findViewById(R.id.xrecycler);
		mXRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
				.size(UIUtils.dip2px(1)).colorResId(R.color.background).build());


		mAttachmentsAdapter = new AttachmentsAdapter();
		mXRecyclerView.setAdapter(mAttachmentsAdapter);
		mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mContext)
				.size(UIUtils.dip2px(1)).colorResId(R.color.light_gray).build());

		View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_lesson_attachments, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mAttachmentsAdapter.addHeaderView(headerView);

		mProgressBar = new ProgressBar(mContext);
		mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The progress bar serves as the load-more footer. It stays attached until a page of fewer
		// than 20 items makes the callback remove it.
		mAttachmentsAdapter.addEndlessView(mXRecyclerView, mProgressBar, true);
	}

	private void getLessonAttachments() {
		// Copied into a final local so the callback sees the page this request was sent for, even
		// if onLoadMore has bumped start in the meantime.
		final int page = start;
		CMRequestManager.getContentAttachment(mCourseId, null, page, new CMCallback() {
			@Override
			public void onResponse(String strResult) {
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					// optJSONArray returns null when "data" is missing or is not an array; in that
					// case nothing is updated and the footer stays. The optString calls below
					// yield an empty string for absent keys.
					JSONArray dataArray = jsonObject.optJSONArray("data");
					if(dataArray != null) {
						final List<AttachmentInfo> infos = new ArrayList<AttachmentInfo>();
						for (int i=0; i< dataArray.length(); i++) {
							AttachmentInfo attachmentInfo = new AttachmentInfo();
							JSONObject item = dataArray.getJSONObject(i);
							attachmentInfo.setId(item.optString("id"));
							attachmentInfo.setTitle(item.optString("title"));
							attachmentInfo.setSize(item.optString("size"));
							attachmentInfo.setUrl(item.optString("url"));

							infos.add(attachmentInfo);
						}

						// Parsing happens in the callback, and only the adapter update is posted
						// to the UI thread, through the base class's state-checked runner.
						runOnUiThreadWithStateCheck(new Runnable() {
							@Override
							public void run() {
								// Page 0 replaces the adapter's list and any later page is
								// appended. The page is the one captured when this request was
								// sent.
								if (page == 0) {
									mAttachmentsAdapter.setAttachmentInfos(infos);
								} else {
									mAttachmentsAdapter.addAttachmentInfos(infos);
								}
								// a page shorter than 20 items means there is nothing more to load
								if (infos.size() < 20) {
									mAttachmentsAdapter.removeEndlessView();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class AttachmentsAdapter extends XRecyclerViewAdapter<XRecyclerViewHolder> {

		/**
		 * Holds only the wrapped items; the header and the footer are added through the base
		 * adapter.
		 */
		List<AttachmentInfo> attachmentInfos = new ArrayList<AttachmentInfo>();
		List<String> expandFlag = new ArrayList<String>();

		/**
		 * Keeps the passed list itself rather than a copy, so later addAttachmentInfos calls
		 * append to that same list.
		 */
		public void setAttachmentInfos(List<AttachmentInfo> attachmentInfos) {
			this.attachmentInfos = attachmentInfos;
			this.notifyDataSetChanged();
		}

		public void addAttachmentInfos(List<AttachmentInfo> attachmentInfos) {
			this.attachmentInfos.addAll(attachmentInfos);
			this.notifyDataSetChanged();
		}

		@Override
		public void onWrappedItemClick(View view, int position) {

		}

		@Override
		public boolean onWrappedItemLongClick(View view, int position) {
			return false;
		}

		@Override
		public XRecyclerViewHolder onCreateWrappedViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_lesson_attachment, null);
			itemView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return new ViewHolder(itemView, this);
		}

		@Override
		public void onBindWrappedViewHolder(XRecyclerViewHolder holder, int position, int type) {
			ViewHolder mHolder = (ViewHolder)holder;
			// getItem indexes attachmentInfos directly, so position must lie between 0 and
			// getWrappedItemCount() minus one.
			AttachmentInfo item = this.getItem(position);

			mHolder.tvSize.setText(item.getSize());
			mHolder.tvTitle.setText(item.getTitle());
			// pick the type icon from the file extension in the title
			String[] splits = item.getTitle().split("\\.");
			String suffix = splits[splits.length-1];
			if("jpg".equals(suffix) || "jpeg".equals(suffix) || "bmp".equals(suffix)
					|| "png".equals(suffix) || "gif".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_image);
			} else if("mp4".equals(suffix) || "avi".equals(suffix) || "3gp".equals(suffix)
					|| "wmv".equals(suffix) || "mov".equals(suffix) || "mkv".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_video);
			} else if("mp3".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_audio);
			} else if("xls".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_xls);
			} else if("doc".equals(suffix) || "docx".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_doc);
			} else if("pdf".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_pdf);
			} else if("ppt".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_ppt);
			} else if("rar".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_rar);
			} else if("zip".equals(suffix)){
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_zip);
			} else {
				mHolder.ivType.setImageResource(R.drawable.lesson_attachment_normal);
			}
		}

		@Override
		public int getWrappedItemCount() {
			return attachmentInfos.size();
		}

		/**
		 * A single view type, so every wrapped row is inflated from the same attachment layout.
		 */
		@Override
		public int getWrappedItemViewType(int position) {
			return 0;
		}

		public AttachmentInfo getItem(int position) {
			return attachmentInfos.get(position);
		}

		/**
		 * Called by the base adapter while the endless footer is attached. The page fetched is the
		 * incremented shared start.
		 */
		@Override
		public void onLoadMore() {
			start++;
			getLessonAttachments();
		}


		/**
		 * Looks up the three row views once per holder, so binding only has to set text and an
		 * image.
		 */
		class ViewHolder extends XRecyclerViewHolder {
			TextView tvTitle, tvSize;
			ImageView ivType;


			public ViewHolder(View itemView,
							  XRecyclerViewAdapter adapter) {
				super(itemView, adapter);

				tvTitle = (TextView)itemView.findViewById(R.id.tv_title);
				tvSize = (TextView)itemView.findViewById(R.id.tv_size);
				ivType = (ImageView)itemView.findViewById(R.id.iv_type);
			}
		}
	}
}
