package com.galmebex.ccstore.myutil;

public final class PageTypes {
	
	/**
	 * Inserting a constant shifts the ordinal() of every later one, and renaming changes name()
	 * and valueOf(), so append new pages at the end.
	 */
	public enum PageType {
		MAIN,
		HomeFragment,				//首頁(MEMBER_CENTER_NEW)
		Second,							//我的書櫃(MEMBER_CENTER_OLD)
		SearchFragment,						//搜尋(SEARCH_NEW)
		SearchFragment1,						//文字作品
		EditorHomeFragment,                 //作家后台首頁
		EditorAddBookClass,                 //新增作品
		EditorAddBookName,                  //訂定作品名稱
		EditorBookInformation,              //編輯作品資訊
		EditorNovelCategory,                //選擇作品分類/頻道
		EditorBookCategory,                 //選擇作品分類/頻道(文字)
		EditorChapter,                      //編輯章節
		EditorBookInformationEdit,          //編輯作品資訊
		EditorBookInformationList,          //作品列表(展開式)
		/**
		 * This is marked as reserved.
		 */
		BookInformation,					//保留
		BookInformationAuthorData,			//作家簡介
		BookInformationDirectory,			//作品目錄
		BookInformationBuyChapter,			//購買章節
		BookInformationBuyChapterBatch,     //批次購買章節
		BookInformationComment,				//章節留言
		BookInformationReport,				//舉報作品(BOOK_REPORT)
		BookCase,							//書櫃
		NovelChapterContent,      			//閱讀文字作品
		NovelChapterContentSearch,			//搜尋文字作品
		NovelChapterContentMore,			//更多文字作品小說
		BookCaseCloudSeeMore,				//書櫃更多
		BookCaseLocalSeeMore,				//本機書櫃更多
		BookCaseLocalSeeMoreSearch,			//本機書櫃更多搜尋
		BookCaseCloudSeeMoreSearch,			//雲端書櫃更多搜尋
		CreatorVerification,				//創作者驗證
		VerificationCompany,                //實名驗證:公司
		VerificationPersonal,               //實名驗證:個人
		UserInformation,                    //會員設定
		/**
		 * It shares its label with UserInformation but is a separate constant, so the two are not
		 * interchangeable.
		 */
		UserInformation_v1,					//會員設定
		UserInformation_v1_reader_Modify,   //讀者基本資料修改
		UserInformation_v1_writer_Modify,	//創作者基本資料修改
		UserInformation_v1_ConsumerRecords,	//會員設定消費紀錄
		UserInformation_v1_ReserveValue,	//會員設定 儲值方案
		UserInformation_v1_SalesStatistics,	//會員設定 銷售統計
		UserInformation_v1_Payment,			//會員設定 付款
		UserInformationOther,				//會員設定其它
		Fragment_Member,                    //會員
		NovelCategoryMain,         			//文字作品分類排行
		BookCategoryMain,          			//文字出版分類排行
		CreatorDataModify,					//創作者詳細資料修改
		TextExample,						//文字範例
		UserInformationModify,				//編輯個人資訊
		NovelCategoryStore,					//文字作品分類
		HomeStoreTab,						//畫面展示整合
		HomeStoreNoTab,						//無TAB畫面展示
		BookCategoryStore,					//出版分類
		/**
		 * This is marked as temporary use.
		 */
		EditorBookInformationListTow,		//作品列表(暫時使用)
		HomeSeeMore,						//中間連結全部
		UserInformationAboutUs,				//關於我們
		EditorBookInformationChapterPoint,	//訂定作品章節點數
		EditorChapterMediaLibrary,			//章節內容插入資料庫
		LoginTermsOfService,				//會員登入條款頁面
		SecondBookCase,						//我的書櫃
		MessageFragment,					//我的簡訊
		MessageFollowManagement,			//簡訊追蹤管理
		MessageReaderSend,					//讀者簡訊列表
		MessageReaderSend_MeBook_List,		//"我的讀者簡訊推薦"設定
		MessageReaderSend_MeBook_Add,		//選擇文章
		/**
		 * These three entries share one label and are told apart only by their names.
		 */
		EditorCreativeToolsStickyNotes,		//創作工具-便利貼
		EditorCreativeToolsStickyNotesEdit,	//創作工具-便利貼
		EditorCreativeToolsStickyNotesEditTag,	//創作工具-便利貼
		/**
		 * These four role entries share one label and differ only by name.
		 */
		EditorCreativeToolsRoles,			//創作工具-角色
		EditorCreativeToolsRolesEdit,		//創作工具-角色
		EditorCreativeToolsRolesEditCategory,//創作工具-角色
		EditorCreativeToolsRolesEditSetting,//創作工具-角色
		/**
		 * Both this and MEMBER_LOGIN are login pages, and each is matched separately.
		 */
		GT_MemberLogin,		//新的登入頁面
		tempdata,			//暫存使用頁面
        FORU_BOARD,            //作家討論區
        FORUM_CONTENT,
        FORUM_BOARD_RULE,
        RICH_EDITOE,
        TAG_EDITOE,
        REPLY_INSERT,
        NEW_TAG,
        TAG_SEARCH,
        SEARCH,
        KEYIN_SEARCH,
        MEMBER_LOGIN,     //會員登入
        MEMBER_DATA,    //個人資訊
        /**
         * This is marked as a test page.
         */
        TEST    //測試
	};

}
