/*
 * Shows the details of a scanned book. onCreate reads the barcode format and value from the
 * launching intent and rejects anything that is not an EAN-13 starting with 978. It then looks the
 * ISBN up in the local database, and only when no row exists does it fetch the book on a
 * background thread. Worker threads write the shared bd and priceInfo fields and post Runnables
 * through a Handler created on the main thread, so every view change runs on the UI thread.
 * setView renders a freshly fetched book and saves it, setDBview renders a cached one, and the
 * action bar offers home, a new scan and sharing.
 */
package vellario.isbn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.renren.api.connect.android.Renren;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.APP_PLATFORM;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.ArrayList;

import vellario.BookPrice.BookPirce;
import vellario.db.BookDetailDBManager;
import vellario.imageLoader.AsynImageLoader;
import vellario.libsys.R;
import vellario.list.ListPageActivity;
import vellario.main.MainActivity;
import vellario.myApplication.MyApplication;

public class BookDetailActivity extends Activity {

	public final static String TAG = "BookDetailActivity";
	
	private Intent intent = null;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 图书条形码部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private String barcodeFormat = null;
	/**
	 * Raw scanned value from the intent. For accepted scans it is the ISBN-13 used both as the
	 * database key and as the network lookup argument.
	 */
	private String barcode = null;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 获取图书详细信息部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private bookDetailThread bdt;

	/**
	 * Posted by bookDetailThread after a fetch that did not throw. It hides the spinner and calls
	 * setView, which also handles a null result.
	 */
	private Runnable runnableInfo;
	/**
	 * Posted when the fetch throws. It replaces the details scroll view with a network error
	 * message.
	 */
	private Runnable runnableError;
	/**
	 * Posted by getPriceThread on success. It reads priceInfo, which the thread wrote before
	 * posting.
	 */
	private Runnable runnablePirce;
	/**
	 * Posted when the price lookup fails. It brings the price button back so the same click
	 * handler serves as the retry.
	 */
	private Runnable runnablePirceError;
	/**
	 * Created in onCreate only on the valid-barcode path, on the main thread. Runnables posted to
	 * it from worker threads therefore run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Current book, shared between threads. It is written by the database lookup or by
	 * bookDetailThread, and read by the render methods, sharing, the price lookup and the library
	 * search button.
	 */
	private BookDetail bd;

	private String priceInfo;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 图书详细信息部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private ProgressBar pb_info;
	private TextView tv_noexist;
	private TextView tv_average;
	private TextView tv_title;
	private TextView tv_subtitle;
	private TextView tv_author;
	private TextView tv_translator;
	private TextView tv_publisher;
	private TextView tv_pubdate;
	private TextView tv_pages;
	private TextView tv_price;
	private TextView tv_binding;
	private TextView tv_isbn13;
	private ImageView iv_divider1;
	private ImageView iv_divider2;
	private TextView tv_author_intro;
	private TextView tv_summary;
	private ScrollView sv;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 页面头部布局部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private ImageView iv_bookPic;
	private TextView tv_picTip;
	/**
	 * Loads the cover into iv_bookPic. Its final bitmap is what the share action attaches.
	 */
	private AsynImageLoader asynImageLoader;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 页面尾部，网络价格查询部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private getPriceThread gpt;
	private TextView tv_netPrice;
	private ProgressBar pb_price;
	private Button btn_getPrice;
	private Button btn_getJlu;

	/**
	 * ****************************************************************
	 * @formatter:off
	 * 分享部分
	 * @formatter:on
	 * *****************************************************************
	 */
	private UMSocialService controller;
	private SocializeConfig socializeConfig;
	// 连接人人网服务器所需的apiKey，secretKey和appId参数
	private static final String API_KEY = "YOUR_RENREN_API_KEY";
	private static final String SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
	private static final String APP_ID = "YOUR_RENREN_APP_ID";
	// Renren实例
	private Renren renren;

	private BookDetailDBManager dbManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.book_detail);
		dbManager = new BookDetailDBManager(this);

		// These flags are static, so they outlive any one instance of this screen. Resetting
		// picReady here blocks sharing until it is set true again.
		CheckTools.picReady = false;
		CheckTools.cancel = false;

		// 获取条形码信息
		intent = getIntent();
		barcodeFormat = intent.getStringExtra("barcodeFormat");
		barcode = intent.getStringExtra("barcode");

        // Gives bd a non-null value from the start. On the valid path it is replaced by the
        // database result, which may be null.
        bd = new BookDetail();
		
		// 初始化Renren实例，传入apiKey，secretKey和appId参数
		renren = new Renren(API_KEY, SECRET_KEY, APP_ID, this);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.bookdetail_actionbar);
		// The home action uses createIntent, so it returns to MainActivity rather than stacking a
		// new copy.
		actionBar.setHomeAction(new ActionBar.IntentAction(this, createIntent(this), R.drawable.ic_title_home_default));
		actionBar.setTitle("图书详情");
		
		ActionBar.Action actionCapture = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				Intent i = new Intent(BookDetailActivity.this, CaptureActivity.class);
				startActivity(i);
				// This screen is finished, so the new scan opens a fresh detail screen instead of
				// Back leading here.
				BookDetailActivity.this.finish();
			}
			@Override
			public int getDrawable() {
				return R.drawable.ic_title_capture_default;
			}
		};
		actionBar.addAction(actionCapture);
		
		// 添加分享按钮
		controller = UMServiceFactory.getUMSocialService("BookDetailActivity",
				RequestType.SOCIAL);
		socializeConfig = new SocializeConfig();
		actionBar.addAction(new ActionBar.Action() {
			public void performAction(View view) {
				
				// Sharing attaches the cover bitmap, so it is refused with a toast until
				// CheckTools.picReady is true.
				if(CheckTools.picReady){
					
					// 设置分享内容
					controller.setShareContent("#吉大掌上图书馆# \n分享图书《"+bd.getTitle()+"》\n我的书评：");
					
					UMImage shareImage = new UMImage(BookDetailActivity.this, asynImageLoader.getFinalBitmap());
					
					controller.setShareMedia(shareImage);
					
					// 设置邮件分享主题
					socializeConfig.setMailSubject("来自吉大掌上图书馆的分享");
					
					socializeConfig.supportAppPlatform(BookDetailActivity.this, APP_PLATFORM.GOOGLE, "sap",
							true);
					socializeConfig.setPlatforms(SHARE_MEDIA.SINA,
							SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN);
					
					controller.setConfig(socializeConfig);
					
					// 是否只有已登录用户才能打开分享选择页
					controller.openShare(BookDetailActivity.this, false);
			
				}else{
					
					Toast.makeText(BookDetailActivity.this, "无法获取图片，不能进行分享！", Toast.LENGTH_SHORT).show();
					
				}
				
			}

			@Override
			public int getDrawable() {
				return R.drawable.ic_title_share_default;
			}
		});

		setViewIds();
		asynImageLoader = new AsynImageLoader(this);
		runnableInfo = new Runnable() {
			public void run() {
				pb_info.setVisibility(View.GONE);
				setView();
			}
		};
		runnableError = new Runnable() {
			public void run() {
				sv.setVisibility(View.GONE);
				pb_info.setVisibility(View.GONE);
				tv_noexist.setVisibility(View.VISIBLE);
				tv_noexist.setText("网络异常，请检查网络");
				Toast.makeText(getApplicationContext(), "联网失败，请检查网络连接状态",
						Toast.LENGTH_SHORT).show();
			}
		};
		runnablePirce = new Runnable() {
			public void run() {
				pb_price.setVisibility(View.GONE);
				// 渲染价格信息
				tv_netPrice.setText(priceInfo);
			}
		};
		runnablePirceError = new Runnable() {
			public void run() {
				pb_price.setVisibility(View.GONE);
				// 加载失败，显示重新加载按钮
				btn_getPrice.setVisibility(View.VISIBLE);
				btn_getPrice.setText("加载失败，请重新加载");
				Toast.makeText(BookDetailActivity.this, "加载失败，请重新加载",
						Toast.LENGTH_SHORT).show();
			}
		};
		// Only EAN-13 codes with the 978 prefix are treated as books. For example, 9787111213826
		// passes, while an EAN-13 starting with 979 or any other barcode format shows the
		// wrong-format message.
		if (barcodeFormat.equals("EAN_13") && barcode.startsWith("978")) {

			// 对于每一个新的图书，都先从数据库中查找，以减少对服务器的访问次数，缩短响应时间
			bd = dbManager.getOne(barcode);
			handler = new Handler();

			// A null row means the book is not cached: the fetch thread fills bd and posts back. A
			// cached row is rendered directly without a network request.
			if (bd == null) {
				// 从服务器中获取该图书的更多详细信息
				bdt = new bookDetailThread();
				bdt.start();
			} else {
				setDBview();
			}
		} else {// 条形码格式不正确
			pb_info.setVisibility(View.GONE);
			tv_noexist.setVisibility(View.VISIBLE);
			tv_noexist.setText("扫码格式不正确，请确认此条形码为图书条形码！");
			sv.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Once the app is flagged to exit, this screen closes itself whenever it comes back to the
		// foreground.
		if(MyApplication.isProgramExit){
			finish();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		renren.init(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Raises the static cancel flag once this screen is gone, and releases the database.
		CheckTools.cancel = true;
		dbManager.closeDB();
	}

	/**
	 * Fetches the book by barcode. Any exception, not only I/O, routes to runnableError. A null
	 * result still goes to runnableInfo, where setView shows the not-found message.
	 */
	private class bookDetailThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				bd = WebServiceUtil.getBookDetail(barcode);
				handler.post(runnableInfo);
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(runnableError);
			}
		}
	}

	/**
	 * Started from the price button. It looks prices up by the book's id and catches only
	 * IOException.
	 */
	private class getPriceThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				priceInfo = BookPirce.getPriceInfo(bd.getId());
				handler.post(runnablePirce);
			} catch (IOException e) {
				e.printStackTrace();
				handler.post(runnablePirceError);
			}
		}
	}

	/**
	 * Renders a book fetched from the network. At this point bd.getRating() holds JSON. It is
	 * parsed and overwritten with just the average, or with "" when the average is "0.0", before
	 * the book is saved.
	 */
	public void setView() {
		if (bd == null) {
			pb_info.setVisibility(View.GONE);
			tv_noexist.setVisibility(View.VISIBLE);
			tv_noexist.setText("此书不存在，请确认该条形码是图书的isbn码！");
			sv.setVisibility(View.GONE);
		} else {

			// 处理评分信息
			Rating rating = (Rating) JsonParser.parseObject(bd.getRating(),
					Rating.class);
			// An average of exactly "0.0" counts as unrated: the rating line is hidden and an
			// empty rating is stored.
			if (rating.getAverage().equals("0.0")) {
				bd.setRating("");
				tv_average.setVisibility(TextView.GONE);
			} else {
				bd.setRating(rating.getAverage());
				tv_average.setText("豆瓣评分：" + rating.getAverage());
			}

			// Saving must follow the rating rewrite above so the cached row holds the plain
			// average that setDBview prints. The database is closed straight after.
			dbManager.add(bd);
			dbManager.closeDB();

			// 渲染数据
			sv.setVisibility(View.VISIBLE);
			asynImageLoader.showImageAsyn(tv_picTip, iv_bookPic, bd.getImage(),
					R.drawable.bookpic_default);
			tv_title.setText(bd.getTitle());
			// 处理副标题区
			if (bd.getSubtitle().equals("")) {
				tv_subtitle.setVisibility(TextView.GONE);
			} else {
				tv_subtitle.setText("副标题：" + bd.getSubtitle());
			}
			// 处理作者区
			if (!bd.getAuthor().isEmpty()) {
				// Names are joined by prefixing each with a comma and then dropping the first
				// character: [A, B] gives ",A,B", then "A,B". The isEmpty check keeps substring(1)
				// away from an empty string.
				ArrayList<String> al1 = bd.getAuthor();
				String author = "";
				for (String str : al1) {
					author += "," + str;
				}
				author = author.substring(1);
				tv_author.setText("作者：" + author);
			} else {
				tv_author.setVisibility(TextView.GONE);
			}
			// 处理译者区
			if (!bd.getTranslator().isEmpty()) {
				// Same comma join as the author list.
				ArrayList<String> al2 = bd.getTranslator();
				String translator = "";
				for (String str : al2) {
					translator += "," + str;
				}
				translator = translator.substring(1);
				tv_translator.setText("译者：" + translator);
			} else {
				tv_translator.setVisibility(TextView.GONE);
			}
			// 处理出版社区
			if (bd.getPublisher().equals("")) {
				tv_publisher.setVisibility(TextView.GONE);
			} else {
				tv_publisher.setText("出版社：" + bd.getPublisher());
			}
			// 处理出版年份
			if (bd.getPubdate().equals("")) {
				tv_pubdate.setVisibility(TextView.GONE);
			} else {
				tv_pubdate.setText("出版年：" + bd.getPubdate());
			}
			// 处理页数
			if (bd.getPages().equals("")) {
				tv_pages.setVisibility(TextView.GONE);
			} else {
				tv_pages.setText("页数：" + bd.getPages());
			}
			// 处理定价
			if (bd.getPrice().equals("")) {
				tv_price.setVisibility(TextView.GONE);
			} else {
				tv_price.setText("定价：" + bd.getPrice());
			}
			// 处理装帧
			if (bd.getBinding().equals("")) {
				tv_binding.setVisibility(TextView.GONE);
			} else {
				tv_binding.setText("装帧：" + bd.getBinding());
			}
			// 处理ISBN
			tv_isbn13.setText("ISBN：" + bd.getIsbn13());
			// 处理内容介绍
			if (bd.getSummary().equals("")) {
				tv_summary.setVisibility(TextView.GONE);
			} else {
				// Each divider is shown only together with the section below it.
				iv_divider1.setVisibility(ImageView.VISIBLE);
				tv_summary.setText("内容简介：\n" + bd.getSummary());
			}
			// 处理作者简介
			if (bd.getAuthor_intro().equals("")) {
				tv_author_intro.setVisibility(TextView.GONE);
			} else {
				iv_divider2.setVisibility(ImageView.VISIBLE);
				tv_author_intro.setText("作者简介：\n" + bd.getAuthor_intro());
			}
		}
	}

	// 定位控件
	public void setViewIds() {
		// This must run after setContentView and before any Runnable or render method touches
		// these fields.
		tv_noexist = (TextView) findViewById(R.id.bookdetail_tv_noexist);
		tv_average = (TextView) findViewById(R.id.bookdetail_average);
		tv_title = (TextView) findViewById(R.id.bookdetail_title);
		tv_subtitle = (TextView) findViewById(R.id.bookdetail_subtitle);
		tv_author = (TextView) findViewById(R.id.bookdetail_author);
		tv_translator = (TextView) findViewById(R.id.bookdetail_translator);
		tv_publisher = (TextView) findViewById(R.id.bookdetail_publisher);
		tv_pubdate = (TextView) findViewById(R.id.bookdetail_pubdate);
		tv_pages = (TextView) findViewById(R.id.bookdetail_pages);
		tv_price = (TextView) findViewById(R.id.bookdetail_price);
		tv_binding = (TextView) findViewById(R.id.bookdetail_binding);
		tv_isbn13 = (TextView) findViewById(R.id.bookdetail_isbn13);
		iv_divider1 = (ImageView) findViewById(R.id.bookdetail_divider1);
		iv_divider2 = (ImageView) findViewById(R.id.bookdetail_divider2);
		tv_author_intro = (TextView) findViewById(R.id.bookdetail_author_intro);
		tv_summary = (TextView) findViewById(R.id.bookdetail_summary);
		sv = (ScrollView) findViewById(R.id.bookdetail_sv);
		pb_info = (ProgressBar) findViewById(R.id.bookdetail_progress);

		// 页面头部布局控件信息
		iv_bookPic = (ImageView) findViewById(R.id.bookdetail_bookpic);
		iv_bookPic.setEnabled(false);

		tv_picTip = (TextView) findViewById(R.id.bookdetail_picTip);
		// The tip starts hidden and is handed to the image loader together with the cover view.
		tv_picTip.setVisibility(TextView.GONE);

		// 页面尾部，获取价格部分
		tv_netPrice = (TextView) findViewById(R.id.bookdetail_textPirce);
		pb_price = (ProgressBar) findViewById(R.id.bookdetail_Price_progress);
		btn_getPrice = (Button) findViewById(R.id.bookdetail_getPrice);
		// This handler serves both the first price request and every retry after
		// runnablePirceError. Each click starts a new getPriceThread.
		btn_getPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏按钮，显示进度框，开启线程重新请求价格数据
				btn_getPrice.setVisibility(Button.GONE);
				pb_price.setVisibility(ProgressBar.VISIBLE);
				gpt = new getPriceThread();
				gpt.start();

			}
		});
		btn_getJlu = (Button) findViewById(R.id.bookdetail_getjlu);
		btn_getJlu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// Opens ListPageActivity with the ISBN-13 as the keywords and Lib set to ALL. The
				// other extras are passed through unchanged for that screen to read.
				intent.putExtra("Way", "GENERAL^SUBJECT^GENERAL^^词组短语");
				intent.putExtra("Lib", "ALL");
				// 按ISBN检索
				intent.putExtra("KeyWords", bd.getIsbn13());
				intent.putExtra("Selected", "");
				intent.setClass(BookDetailActivity.this, ListPageActivity.class);
				BookDetailActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Renders a row loaded from the database. Unlike setView, it reads the rating as the already
	 * flattened average and writes nothing back. It relies on onCreate calling it only when bd is
	 * non-null.
	 */
	public void setDBview() {
		pb_info.setVisibility(View.GONE);
		sv.setVisibility(View.VISIBLE);
		asynImageLoader.showImageAsyn(tv_picTip, iv_bookPic, bd.getImage(),
				R.drawable.bookpic_default);
		// An empty rating means the book was stored as unrated.
		if (bd.getRating().equals("")) {
			tv_average.setVisibility(TextView.GONE);
		} else {
			tv_average.setText("豆瓣评分：" + bd.getRating());
		}
		tv_title.setText(bd.getTitle());
		// 处理副标题区
		if (bd.getSubtitle().equals("")) {
			tv_subtitle.setVisibility(TextView.GONE);
		} else {
			tv_subtitle.setText("副标题：" + bd.getSubtitle());
		}
		// 处理作者区
		if (!bd.getAuthor().isEmpty()) {
			ArrayList<String> al1 = bd.getAuthor();
			String author = "";
			for (String str : al1) {
				author += "," + str;
			}
			author = author.substring(1);
			tv_author.setText("作者：" + author);
		} else {
			tv_author.setVisibility(TextView.GONE);
		}
		// 处理译者区
		if (!bd.getTranslator().isEmpty()) {
			ArrayList<String> al2 = bd.getTranslator();
			String translator = "";
			for (String str : al2) {
				translator += "," + str;
			}
			translator = translator.substring(1);
			tv_translator.setText("译者：" + translator);
		} else {
			tv_translator.setVisibility(TextView.GONE);
		}
		// 处理出版社区
		if (bd.getPublisher().equals("")) {
			tv_publisher.setVisibility(TextView.GONE);
		} else {
			tv_publisher.setText("出版社：" + bd.getPublisher());
		}
		// 处理出版年份
		if (bd.getPubdate().equals("")) {
			tv_pubdate.setVisibility(TextView.GONE);
		} else {
			tv_pubdate.setText("出版年：" + bd.getPubdate());
		}
		// 处理页数
		if (bd.getPages().equals("")) {
			tv_pages.setVisibility(TextView.GONE);
		} else {
			tv_pages.setText("页数：" + bd.getPages());
		}
		// 处理定价
		if (bd.getPrice().equals("")) {
			tv_price.setVisibility(TextView.GONE);
		} else {
			tv_price.setText("定价：" + bd.getPrice());
		}
		// 处理装帧
		if (bd.getBinding().equals("")) {
			tv_binding.setVisibility(TextView.GONE);
		} else {
			tv_binding.setText("装帧：" + bd.getBinding());
		}
		// 处理ISBN
		tv_isbn13.setText("ISBN：" + bd.getIsbn13());
		// 处理内容介绍
		if (bd.getSummary().equals("")) {
			tv_summary.setVisibility(TextView.GONE);
		} else {
			iv_divider1.setVisibility(ImageView.VISIBLE);
			tv_summary.setText("内容简介：\n" + bd.getSummary());
		}
		// 处理作者简介
		if (bd.getAuthor_intro().equals("")) {
			tv_author_intro.setVisibility(TextView.GONE);
		} else {
			iv_divider2.setVisibility(ImageView.VISIBLE);
			tv_author_intro.setText("作者简介：\n" + bd.getAuthor_intro());
		}
	}
	
	// 创建返回主页的意图
	public Intent createIntent(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and finishes the screens
		// above it in the task, instead of starting another one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key goes to the default handling, so Back behaves normally.
		return super.onKeyDown(keyCode, event);
	}
}
