/*
 * Binds a mutable list of FrontLineArticles to vertical card rows. Each bound row shows the
 * article's title, description and category, and loads its image through loadImage with the
 * hosting activity. The card container gets a fresh FrontLineClickListener3 on every bind, so taps
 * are handled outside this adapter.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FrontLineArticles;

import app.util.loadImage;

/**
 * Vertical list of FrontLine articles. A tap opens the article's url in WebViewActivity through
 * FrontLineClickListener3.
 */
class ArticleAdapter(val articles : MutableList<FrontLineArticles>, fragmentManager : FragmentManager, val activity: Activity) : RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder>()
{
    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row only sets
     * values.
     */
    class ArticleViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val root = view
        val image : ImageView = view.findViewById(R.id.img_fm_vertical)
        val titleText : TextView = view.findViewById(R.id.txt_fm_vertical_title)
        val descriptionText : TextView = view.findViewById(R.id.txt_fm_vertical_description)
        val categoryText : TextView = view.findViewById(R.id.txt_fm_vertical_category)
        val cardContainer : RelativeLayout = view.findViewById(R.id.rlt_fm_article_vertical)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_card_vertical, parent, false)

        return ArticleViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int)
    {
        holder.titleText.text = articles[position].title
        holder.descriptionText.text = articles[position].desc
        holder.categoryText.text = articles[position].category
        holder.image.loadImage(articles[position].imageURL, activity)
        // The listener gets this adapter and the position at bind time, so it reads the article by
        // index from articles; each rebind replaces the previous listener.
        holder.cardContainer.setOnClickListener(FrontLineClickListener3(this, position))
    }

    /**
     * Row count tracks articles; changes to that list reach the RecyclerView only after a notify
     * call.
     */
    override fun getItemCount(): Int
    {
        return articles.size
    }
}
