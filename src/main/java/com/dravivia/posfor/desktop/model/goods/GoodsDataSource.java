/*
 * Holds an in-memory catalogue of goods, filled once in the static block, and answers two lookups
 * over it. queryGoodsWithSearch lowercases the query and keeps every item whose goods code, full
 * pinyin or pinyin initials contain it as a substring. queryGoodsWithCode returns the single item
 * whose code matches exactly. Both scan the shared list from the start, so results keep the order
 * in which items were added.
 */
package com.dravivia.posfor.desktop.model.goods;

import com.dravivia.ai.sdk.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsDataSource {
    /**
     * Shared by both queries and filled in the static block below; its insertion order is the
     * order in which search results come back.
     */
    public static List<GoodsBean> dataSource = new ArrayList<>();

    static {
        // 果蔬
        dataSource.add(new GoodsBean("1001", "山东红富士", "https://img.shop.example/profile/upload/2022/09/26/2761663047478_.pic.jpg", 1250, "shandonghongfushi", "shhfs"));
        dataSource.add(new GoodsBean("1002", "江西夏橙", "https://img.shop.example/profile/upload/2023/01/24/hjc.jpg", 1600, "jiangxixiacheng", "jxxc"));
        dataSource.add(new GoodsBean("1003", "新鲜土豆", "https://img.shop.example/profile/upload/2022/09/26/2791662905153_.pic.jpg", 699, "xinxiantudou", "xxtd"));
        dataSource.add(new GoodsBean("1004", "红尖椒", "https://img.shop.example/profile/upload/2022/09/27/3071663436766_.pic.jpg", 1260, "hongjianjiao", "hjj"));
        dataSource.add(new GoodsBean("1005", "精选老姜", "https://img.shop.example/profile/upload/2022/09/28/0abef1ad50d5c397.jpg", 580, "jingxuanlaojiang", "jxlj"));
        dataSource.add(new GoodsBean("1006", "青苹果", "https://img.shop.example/profile/upload/2022/09/26/017.jpg", 1500, "qingpingguo", "qpg"));
        dataSource.add(new GoodsBean("1007", "芒果", "https://img.shop.example/profile/upload/2022/10/05/2.jpg", 2500, "mangguo", "mg"));
        dataSource.add(new GoodsBean("1008", "海南香蕉", "https://img.shop.example/profile/upload/2022/09/28/11c7531ff57eee89.jpg", 980, "hainanxiangjiao", "hnxj"));
        dataSource.add(new GoodsBean("1009", "红心火龙果", "https://img.shop.example/profile/upload/2022/09/28/bad32de50d24d3b3.jpg", 1450, "hongxinhuolongguo", "hxhlg"));
        dataSource.add(new GoodsBean("1010", "砂糖橘", "https://img.shop.example/profile/upload/2022/09/28/8781de76f433cb81.jpg", 500, "shatangju", "stj"));

        // 小吃
        dataSource.add(new GoodsBean("2001", "凉拌黄瓜", "https://img.shop.example/profile/upload/2023/06/12/lbhg.jpg", 20, "liangbanhuanggua", "lbhg"));
        dataSource.add(new GoodsBean("2002", "凉拌鸡脚", "https://img.shop.example/profile/upload/2023/06/12/lbjz.jpg", 30, "liangbanjijiao", "lbjj"));
        dataSource.add(new GoodsBean("2003", "红烧豆腐", "https://img.shop.example/profile/upload/2023/06/12/hsdf.jpg", 28, "hongshaodoufu", "hsdf"));
        dataSource.add(new GoodsBean("2004", "清炒蚕豆", "https://img.shop.example/profile/upload/2023/06/12/qccd.jpg", 25, "qingchaocandou", "qccd"));
    }

    public static List<GoodsBean> queryGoodsWithSearch(String searchStr) {
        List<GoodsBean> result = new ArrayList<>();
        // An empty query, as judged by StringUtils.isEmpty, returns a new empty list rather than
        // the whole catalogue.
        if (StringUtils.isEmpty(searchStr)) {
            return result;
        }
        // Lowercasing lets an upper-case query such as "SHHFS" match the lowercase pinyin stored
        // for each item; the codes are digits, so lowercasing does not change how they match.
        searchStr = searchStr.toLowerCase();
        for (GoodsBean goodsBean : dataSource) {
            String code = goodsBean.getGoodsCode();
            String pinYinName = goodsBean.getPinYinName();
            String pinYinFirstSpell = goodsBean.getPinYinFirstSpell();
            // A match on any one of the three fields is enough. For example, "jx" matches 江西夏橙
            // (jxxc) and 精选老姜 (jxlj), while "100" matches codes 1001 to 1009 but not 1010.
            if (code.contains(searchStr) || pinYinName.contains(searchStr) || pinYinFirstSpell.contains(searchStr)) {
                result.add(goodsBean);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match that returns the first item with that code, or null when the
     * code is empty or unknown; for example, "2003" gives 红烧豆腐.
     */
    public static GoodsBean queryGoodsWithCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        for (GoodsBean goodsBean : dataSource) {
            if (code.equals(goodsBean.getGoodsCode())) {
                return goodsBean;
            }
        }
        return null;
    }

}
