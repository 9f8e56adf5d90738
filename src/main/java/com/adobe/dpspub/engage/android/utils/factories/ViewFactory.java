package com.adobe.dpspub.engage.android.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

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
        // layout resource of the 2D scroll view
        return (ScrollView2D) inflater.inflate(2130903060, null);
    }

    public ArticleView createArticleView(Context parent)
    {
        return new ArticleView(parent);
    }

    public FolioDrawerLayout createFolioView(Context parent)
    {
        // Inflated with a null root, so layout attributes on the layout's root element are not
        // applied.
        LayoutInflater inflater =
            (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // layout resource of the folio drawer layout
        FolioDrawerLayout folioLayout =
            (FolioDrawerLayout) inflater.inflate(2130903040, null);
        // view id of the table of contents list inside the folio layout
        TocListView tocListView =
            ((TocListView) folioLayout.findViewById(2131099659));
        // The list needs its enclosing drawer; a layout without this view would fail here with a
        // null reference.
        tocListView.setDrawerLayout(folioLayout);
        return folioLayout;
    }
}
