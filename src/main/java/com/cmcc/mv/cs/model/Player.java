package com.cmcc.mv.cs.model;

import java.io.Serializable;
import java.util.List;

/**
 * Every History and list element reachable from here must also be serializable. toString leaves
 * out channelDetailRoot, liveParamUrl and loginFailFlag.
 */
public class Player implements Serializable {

	private static final long serialVersionUID = -8762088830172018682L;

	public List<Multi> chooseList;  //点播根节点产生多个点播屏幕

	public int contentPosition;

	public History history; //点击续播时候传

	public List<Live> liveList;  //所有参与轮播的直播业务URL合集
	
	/**
	 * Codes 1 to 7 as listed; no constants define them.
	 */
	public int playType; // <点播类型 //<视频类型 1自定义列表， 查询节目-查看列表 2自定义列表，查询节目-推荐节目 3历史频道 4续播频道
						// 5自定义列表-收藏 6自定义列表-下载 7自定义列表-会员服务
	
	public List<Video> videoList; //点播点击后 AB竖屏可滑动
	
	public String channelDetailRoot;//重点记录频道数量和页面展示个数：主要用于切换视频信号源返回时使用

	public String liveParamUrl; //关键字段用于进行轮播时记录当前视频位置。
	
	public boolean loginFailFlag = false;//登录失败标识
	
	@Override
	public String toString() {
		return "Player [chooseList=" + chooseList + ", contentPosition="
				+ contentPosition + ", history=" + history + ", liveList="
				+ liveList + ", playType=" + playType + ", videoList="
				+ videoList + "]";
	}

}
