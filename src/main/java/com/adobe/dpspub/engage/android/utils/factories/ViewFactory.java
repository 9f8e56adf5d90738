/*
 * Creates the scroll, article and folio views, inflating two of them from layouts. The folio view
 * comes back with its table-of-contents list already linked to the drawer that holds it.
 */
package com.adobe.dpspub.engage.android.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.folioview.toc.TocListView;
import com.adobe.dpspub.engage.android.folioview.view.ArticleView;
import com.adobe.dpspub.engage.android.folioview.view.FolioDrawerLayout;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory
{
    @Inject
    public ViewFactory()
    {
    }

    public ScrollView2D createScrollView(Context parent)
    {
        LayoutInflater inflater =
            (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller attaches the view; the cast needs the layout root
        // to be a ScrollView2D.
        return (ScrollView2D) inflater.inflate(R.layout.scroll_view_2d, null);
    }

    public ArticleView createArticleView(Context parent)
    {
        return new ArticleView(parent);
    }

    public FolioDrawerLayout createFolioView(Context parent)
    {
        LayoutInflater inflater =
            (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FolioDrawerLayout folioLayout =
            (FolioDrawerLayout) inflater.inflate(R.layout.folio_layout, null);
        // The folio layout must hold a TocListView with id drawerToc, or the cast or the
        // setDrawerLayout call fails.
        TocListView tocListView =
            ((TocListView) folioLayout.findViewById(R.id.drawerToc));
        tocListView.setDrawerLayout(folioLayout);
        return folioLayout;
    }
}
