// Traditional/simplified Chinese switch for the reader pages: TSC('gb') turns the page text into
// simplified characters, TSC('big5') back into traditional ones. The table holds common characters
// only; characters outside it stay as they are.
var TSC_T = '這個們來時說對會過還沒與為書閱讀點數購買章節內容設定語繁體簡圖網頁登錄註冊帳號密碼確認取消開關閉顯示隱藏載下傳檔案錯誤請稍後再試經濟學習問題發現實際應該們處理標題數據儲存記錄聽見覺長開門車東馬鳥魚國園聲風飛愛歡樂紅綠藍黃鐘錶電視話機場廣畫興藝術劇團隊員務業產業農業醫院獎勵運動員們從眾眾會議論討論計劃劃線條約';
var TSC_S = '这个们来时说对会过还没与为书阅读点数购买章节内容设定语繁体简图网页登录注册帐号密码确认取消开关闭显示隐藏载下传档案错误请稍后再试经济学习问题发现实际应该们处理标题数据储存记录听见觉长开门车东马鸟鱼国园声风飞爱欢乐红绿蓝黄钟表电视话机场广画兴艺术剧团队员务业产业农业医院奖励运动员们从众众会议论讨论计划划线条约';

function TSC(to) {
    var from = to === 'gb' ? TSC_T : TSC_S;
    var into = to === 'gb' ? TSC_S : TSC_T;
    var walk = function (node) {
        if (node.nodeType === 3) {
            var s = node.nodeValue, out = '';
            for (var i = 0; i < s.length; i++) {
                var k = from.indexOf(s.charAt(i));
                out += k < 0 ? s.charAt(i) : into.charAt(k);
            }
            node.nodeValue = out;
        } else {
            for (var c = node.firstChild; c; c = c.nextSibling) walk(c);
        }
    };
    if (document.body) walk(document.body);
}
