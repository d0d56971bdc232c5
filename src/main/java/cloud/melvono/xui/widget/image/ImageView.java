/*
 * An image view that shows either a bundled resource or a remote image loaded by Glide. It can
 * also open a link in the app's web page when tapped. The context given at construction serves
 * both Glide and the launch of that page.
 */
package cloud.melvono.xui.widget.image;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cloud.melvono.xui.page.WebPage;

import com.bumptech.glide.Glide;

public class ImageView extends android.widget.ImageView {
  private Context context;
  private String url;
  private String href;
  private String title;
  private int rid;

  public ImageView(Context context) {
    super(context);
    this.context = context;
  }


  public void setRid(int rid) {
    this.rid = rid;
    this.setImageResource(rid);
  }

  public void setUrl(String url) {
    this.url = url;

    // A null url is stored but loads nothing, so whatever image was shown stays.
    if (url != null) {
      Glide.with(context).load(url).into(this);
    }
  }

  public String getUrl() {
    return url;
  }


  public void setHref(String title, String href) {
    this.title = title;
    this.href = href;

    if (href != null) {
      // The listener captures the href and title passed to this call, not later field values. A
      // null href attaches nothing and leaves any earlier listener in place.
      this.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          Intent intent = new Intent(context, WebPage.class);
          intent.putExtra("url", href);
          intent.putExtra("title", title);
          context.startActivity(intent);
        }
      });
    }
  }

  public String getHref() {
    return href;
  }

  public String getTitle() {
    return title;
  }


}
