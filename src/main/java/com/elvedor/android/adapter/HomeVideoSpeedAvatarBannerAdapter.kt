/*
 * Feeds a fixed list of avatar image URLs to a banner view, one avatar per page. The list lives in
 * the companion object so that HomeVideoSpeedAvatarBannerAdapterN can read the same URLs. Each
 * adapter instance copies the whole list into the inherited mList when it is constructed, so it
 * already has items before any data is set from outside. bindData then loads the URL for each page
 * into the image_avatar view of layout_video_speed_avatar.
 */
package com.elvedor.android.adapter

import android.widget.ImageView
import com.welnotix.android.GlideApp
import com.zallevan.android.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * Items are plain URL strings, so bindData's data argument is the URL itself, with no wrapper type
 * to unpack.
 */
class HomeVideoSpeedAvatarBannerAdapter : BaseBannerAdapter<String>() {

    /**
     * Keeping the URLs at companion level gives one list that every instance and the pager adapter
     * share, built once when the class is first used rather than once per adapter.
     */
    companion object {
        @JvmStatic
        val avatarUrls: List<String> = listOf(
            "https://res.avatar-cdn.example/prod/photo/img/63030041/1632457726523/28.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/63757706/1628435615040/307.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/99506954/1632536484193/920.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/99509058/1633014770030/585.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/99630085/1633191720351/301.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100215441/1628901425435/107.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100308677/1632397161037/402.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100348665/1632828933077/174.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100642850/1625578576930/795.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100643091/1630764920674/530.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100643490/1633492711812/526.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100645578/1633057970793/485.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/100852627/1632360863502/290.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/101143268/1631600619790/185.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/101240573/1631019390262/794.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/101241424/1631761496329/450.png",
            "https://res.avatar-cdn.example/prod/photo/img/101479341/1623240428943/304.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/101479388/1630379771655/751.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/101491647/1632100157289/462.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/101968177/1633589020496/239.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102056527/1629402063078/488.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102589250/1631800316639/119.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102636659/1629603417081/605.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102676738/1633519259607/147.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102678030/1632826928537/929.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/102788786/1633656284378/683.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103119955/1630155056611/495.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103121024/1633872510335/180.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103383220/1633581647408/225.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103468880/1633772333606/513.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103607987/1633235694132/449.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103699866/1629285014428/937.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/103705567/1632273645285/216.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/103707951/1629013573379/913.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103746633/1627970824486/400.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/103801096/1631021578825/701.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/103808003/1628615731878/114.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103829196/1633797917180/998.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103829829/1632109673926/377.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103853847/1632291937153/663.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103858967/1630119731150/760.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103889165/1628234645551/226.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/103964635/1631520504736/187.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104011731/1629446746053/166.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104035161/1628512492192/698.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104036819/1629889244133/404.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104042454/1628520507903/104.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/104044275/1633291557390/981.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104047513/1633849828240/624.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104056478/1631091191904/926.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104056506/1628578626946/488.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104089131/1628607575273/211.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104108418/1628659298589/981.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104153965/1633776400273/412.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104246394/1631766124078/394.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104275648/1631692432974/265.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104392611/1632979531810/89.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/104420620/1633147970142/243.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104483904/1633855469128/11.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104533011/1629967790105/147.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104704405/1629788770623/122.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104739659/1630888092751/110.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104748368/1632233349134/721.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104891213/1630403918830/73.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104895018/1633941078887/339.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104897816/1633757511246/30.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104904995/1633645896721/774.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104972467/1632895143617/930.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/104973666/1633661901531/613.png",
            "https://res.avatar-cdn.example/prod/photo/img/105019718/1631374808435/452.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/105051044/1633748385656/854.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/105055554/1633944097797/756.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/105063818/1630492332763/622.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/105326896/1631343338615/100.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/105746716/1632712999798/767.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/105777237/1633771874560/199.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/105832946/1633875411225/550.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/105892969/1633087439629/820.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/106005555/1633663708788/361.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106046310/1632530688868/982.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/106048237/1632473394183/325.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/106138360/1632729125971/87.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106172788/1632719417535/800.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106173120/1633251524039/488.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106173330/1633423114421/508.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106174756/1632743967970/517.png",
            "https://res.avatar-cdn.example/prod/photo/img/106177689/1633600237152/183.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106178535/1633406360452/732.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106216565/1632810874374/546.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106221768/1633219669842/516.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106256570/1632899022502/587.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106256897/1633092673323/790.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/106258473/1632901910296/557.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106287719/1632974620409/232.jpeg",
            "https://thirdwx.qlogo.cn/mmopen/vi_32/AvatarPlaceholder/132",
            "https://res.avatar-cdn.example/prod/photo/img/106324840/1633453464729/116.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106362753/1633167262220/375.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106502514/1633520029046/316.jpg",
            "https://res.avatar-cdn.example/prod/photo/img/106561908/1633605311840/976.jpeg",
            "https://res.avatar-cdn.example/prod/photo/img/106595343/1633678992871/712.jpg"
        )
    }

    /**
     * Runs at construction, so each new adapter starts with every URL in avatarUrls; addAll
     * appends, so anything already in mList stays ahead of them.
     */
    init {
        mList.addAll(avatarUrls)
    }

    /**
     * Every page uses the same layout whatever viewType is, since the items are all of one kind.
     */
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.layout_video_speed_avatar
    }

    /**
     * position and pageSize are not used, because the page content depends only on the URL in
     * data.
     */
    override fun bindData(holder: BaseViewHolder<String>, data: String, position: Int, pageSize: Int) {
        val imageView = holder.findViewById<ImageView>(R.id.image_avatar)
        // Passing the item view to GlideApp.with ties the request to the lifecycle of the screen
        // that holds that view, so a load still running when that screen goes away is dropped.
        // Loading into the same ImageView again replaces any earlier request for it.
        GlideApp.with(holder.itemView).load(data).into(imageView)
    }
}
