/*
 * Feeds a ViewPager with pages described by enum constants that implement Content. Subclasses
 * supply the constant array and the index-to-constant lookup, the page count is the array length,
 * and each page fragment is built from its constant. The pager's current position selects the
 * shown constant and its fragment.
 */
package com.evdarel.lead.app.callserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * TabとFragmentから構成された画面のアダプタクラスです。
 * Viewpagerと組み合わせる事で、タブを持つ画面を実現します。
 */
public abstract class ContentAdapter<T extends Enum & ContentAdapter.Content> extends FragmentStatePagerAdapter {

    /**タブで表示されるページ一覧を構築するインターフェースです。*/
    public interface Content{
        /**タブに設定するリソースIDを返します。*/
        int getId();

        /**ページに設定するFragmentクラスのインスタンスを返します。*/
        Fragment newInstance();
    }

    protected ViewPager mPager;

    public ContentAdapter(FragmentManager fragmentManager, ViewPager pager) {
        super(fragmentManager);
        mPager = pager;
    }

    @Override
    public int getCount() {
        return values().length;
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment on each call; the base adapter decides when to call this.
        T content = valueOf(i);
        return content.newInstance(); //new Content Fragment
    }

    /**
     * TabとFragmentのセットを定義した配列を返します。
     */
    protected abstract T[] values();

    /**
     * インデックスに対応する現在のセットをEnum配列から取得します
     */
    protected abstract T valueOf(int index);

    /**現在表示中のセットを取得します*/
    public T getCurrent(){
        return valueOf(mPager.getCurrentItem());
    }

    /**現在表示中のタブに対応するFragmentを取得します。*/
    public Fragment getCurrentFragment(){
        return findFragment(valueOf(mPager.getCurrentItem()));
    }

    /**指定したセットに対応するFragmentを取得します。*/
    public Fragment findFragment(Content content){
        // The value from getId() is passed as the pager position, so it must equal the index that
        // valueOf maps to this content. instantiateItem returns the fragment already held for that
        // position or creates one through getItem.
        return (Fragment)instantiateItem(mPager, content.getId());
    }
}
