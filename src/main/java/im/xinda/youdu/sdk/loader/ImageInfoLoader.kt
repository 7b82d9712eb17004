/*
 * Reads the device's media store into Image records and collects them in one ImageGroup, album,
 * that callers browse as all images or as all images and videos. asyLoadAllImage,
 * asyncLoadAllImage and loadImage run a blocking cursor pass over images. When setShowVideo(true)
 * was called first, they also pass over videos, then mark the instance loaded so later calls reuse
 * album. loadImage then splits album into per-folder groups. loadMedia streams batches through a
 * Flow without touching album, and the findLast methods query for the newest item modified after a
 * given timestamp.
 */
package im.xinda.youdu.sdk.loader

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore

import androidx.annotation.RequiresApi
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import im.xinda.youdu.R.string as ResourceIds

import im.xinda.youdu.sdk.utils.Image
import im.xinda.youdu.sdk.utils.ImageGroup
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.TaskCallback

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

/**
 * Keeps its results in album and a loaded flag for the life of the instance; nothing in the class
 * resets them.
 */
class ImageInfoLoader(private val context: Context, private  val lifecycleOwner: LifecycleOwner) {
    /**
     * Filled by load, loadVideo and load2; loadMedia and the findLast methods leave it untouched.
     */
    val album: ImageGroup = ImageGroup()
    /**
     * Set true only after an image query returned a cursor; from then on asyncLoadAllImage returns
     * album without querying.
     */
    private var isLoad: Boolean = false
    /**
     * Batch size for loadMedia: once this many matching rows are buffered they are emitted as one
     * list.
     */
    private val BUFFER_SIZE = 256;
    /**
     * Must be set before the first load; once isLoad is true, changing it only renames album and
     * neither adds nor removes videos.
     */
    private var showVideo: Boolean = false

    fun setShowVideo(showVideo: Boolean) {
        this.showVideo = showVideo
        album.setTitle(if (showVideo) ResourceUtils.getFormattedString(ResourceIds.allImagesAndVideos) else ResourceUtils.getFormattedString(
            ResourceIds.allImages))
    }

    init {
        album.setTitle(ResourceUtils.getFormattedString(ResourceIds.allImages))
        // num lives in the companion object, so this sets the threshold shared by every instance:
        // 20 means at least 20 KB, e.g. 20480 bytes gives 20480 / 1024 = 20 and passes, while
        // 20479 gives 19 and is skipped.
        num = 20
    }

    companion object {
        /**
         * Minimum size in whole kilobytes for a file to be kept; zero until the first instance is
         * constructed.
         */
        private var num = 0
        /**
         * Column order fixes the indices read by load, load2 and findLastImage: 0 path, 1 id, 2
         * folder name, 3 size, 4 date added. STORE_VIDEOS puts size before folder name, so its
         * readers use 2 for size and 3 for folder.
         */
        private val STORE_IMAGES = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED);
        private val STORE_VIDEOS = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE
        )
    }
    /**
     * Runs synchronously on the calling thread, appending each qualifying image to album, most
     * recently modified first.
     */
    private fun load() {
        // Cursor
        val cursor = MediaStore.Images.Media.query(context.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc")
        if(cursor != null) {
            while (cursor.moveToNext()) {
                // Path
                val imagePath = cursor.getString(0)
                // Rows without a path are skipped, since Image and the file size check both need
                // one.
                if(imagePath==null) {
                    continue
                }
                // Id
                val imageId = cursor.getLong(1)
                // Name
                val dirName = cursor.getString(2)
                // Size
                val size = cursor.getLong(3)
                // Date
                val date = cursor.getLong(4)
                // Check Size
                if(size / 1024 >= num) {
                    // The size column is a cheap first filter; the file on disk must also reach
                    // the threshold, so a row whose file is missing (length 0) is dropped.
                    if(File(imagePath).length() / 1024 >= num) {
                        album.addImage(Image(imageId, imagePath, size, date, dirName))
                    }
                }
            }
            cursor.close()
            // Only set when the query returned a cursor, so a null cursor leaves the instance
            // unloaded and the next call queries again.
            isLoad = true
        }
    }
    private suspend fun load2() {
        // Cursor
        val cursor = MediaStore.Images.Media.query(context.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.ImageColumns.DATE_MODIFIED  + " desc")
        if(cursor == null) {
           return
        }
        // Splits the table into one page per processor, each read by its own IO coroutine with
        // limit and offset, e.g. 8 processors and 800 rows give pages of 100 at offsets 0, 100, …,
        // 700.
        val threadNum = Runtime.getRuntime().availableProcessors()
        val totalCount = cursor.count
        cursor.close()
        val countPerThread = totalCount / threadNum
        val asyncList = ArrayList<Deferred<LinkedList<Image>?>>(threadNum)
        val allData = ArrayList<Image>(totalCount)
        for (i in 0 until threadNum) {
            val page = i * countPerThread
            asyncList.add(lifecycleOwner.lifecycleScope.async(Dispatchers.IO) {
                val allImageCursor = createCursor(context.contentResolver,MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, "", arrayOf(), "", false, countPerThread,page
                ) ?: return@async null
                // use closes each page cursor even if reading a row throws.
                allImageCursor.use { lc ->
                    val list = LinkedList<Image>()
                    while (lc.moveToNext()) {
                        // Path
                        val imagePath = lc.getString(0)
                        if(imagePath==null) {
                            continue
                        }
                        // Id
                        val imageId =lc.getLong(1)
                        // Name
                        val dirName = lc.getString(2)
                        // Size
                        val size = lc.getLong(3)
                        // Date
                        val date = lc.getLong(4)
                        // Check Size
                        if(size / 1024 >= num) {
                            if(File(imagePath).length() / 1024 >= num) {
                                list.add(Image(imageId, imagePath, size, date, dirName))
                            }
                        }
                    }
                    list
                }
            })
        }
        // Awaiting in list order keeps pages in offset order in allData, whichever coroutine
        // finishes first.
        for (task in asyncList) {
             task.await()?.let { list ->
                allData.addAll(list)
            }
        }
        // All pages are added in one call; a null count cursor returns earlier and leaves isLoad
        // unchanged.
        album.addImages(allData)
        isLoad = true
    }

    fun asyLoadAllImage(callback: TaskCallback<ImageGroup>?){
        // Loading runs on the IO dispatcher and the callback on Main; the coroutine belongs to
        // lifecycleScope, so if the owner is destroyed before loading ends the callback is
        // skipped.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                asyncLoadAllImage()
            }
            callback?.onFinished(album)
        }
    }

    suspend fun asyncLoadAllImage() :ImageGroup {
        // A second call returns the cached album without querying, even if showVideo changed
        // since.
        if (isLoad) {
            return album
        }
        load()
        // Videos are appended after all images, so the mixed album is reordered by time; an
        // image-only album keeps the query order.
        if (showVideo) {
            loadVideo()
            album.sortByTimeDesc();
        }
       return album
    }

    fun loadImage() : Map<String, ImageGroup> {
        if(!isLoad) {
            // Blocks the calling thread for the whole scan when nothing is cached.
            runBlocking {
                asyncLoadAllImage()
            }
        }


        // The first entry maps the album title to the whole album, so the result always holds it
        // beside the per-folder groups.
        var albums = HashMap<String, ImageGroup>();
        albums[if (showVideo) ResourceUtils.getFormattedString(ResourceIds.allImagesAndVideos) else ResourceUtils.getFormattedString(
            ResourceIds.allImages
        )] = album
        val count: Int = album.size()
        for(i in 0..<count) {
            var name: String = album.getImage(i).dir
            val path: String = album.getImage(i).path
            // Paths ending in .mp4 are grouped under the videos title instead of their folder, so
            // videos from several folders share one group.
            if(path.endsWith(".mp4")) {
                name = ResourceUtils.getFormattedString(ResourceIds.videos)
            }
            // A group is created the first time a name appears and reused afterwards, so each
            // group keeps album's order.
            if(albums.containsKey(name)) {
                albums.get(name)!!.addImage(album.getImage(i))
            } else {
                val group = ImageGroup()
                group.setTitle(name)
                group.addImage(album.getImage(i))
                albums[name] = group
            }
        }
        return albums;
    }
    /**
     * 媒体库，通过flow异步读取
     */
    fun loadMedia(includeVideo: Boolean = false): Flow<List<Image>>? {
        val filePath = "_data"
        val fileId = "_id"
        val fileSize = "_size"
        val displayName = "bucket_display_name"
        val dateAdd = "date_added"
        val mediaType = "media_type"
        val mimeType = "mime_type"

        // Indices read below follow this array: 0 path, 1 id, 2 size, 3 folder, 4 date added, 5
        // MIME type, 6 media type.
        val projection = arrayOf(filePath, fileId, fileSize, displayName, dateAdd, mimeType, mediaType, MediaStore.Files.FileColumns.TITLE)

        // 只查询图片和视频文件
        val selection =
            (MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) + if (includeVideo) (" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) else ""

        // The flow is cold: the query runs again on each collection, in the collector's context.
        // With includeVideo true the selection reads media_type=1 OR media_type=3. A null cursor
        // ends the flow with no emission.
        return  flow<List<Image>> {
            val cursor: Cursor = context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection, selection, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc"
            ) ?: return@flow
            try {
                val list = LinkedList<Image>()
                while (cursor.moveToNext()) {
                    //文件路径
                    val path = cursor.getString(0)
                    //文件id
                    val id = cursor.getInt(1).toLong()
                    // 文件大小
                    val size = cursor.getLong(2)
                    // 所在文件夹名称
                    val bucketDisplayName = cursor.getString(3)
                    val dateAddColumn = cursor.getLong(4)
                    val mimeTypeColumn = cursor.getString(5)
                    val mediaTypeColum = cursor.getString(6)
                    // Media type 1 is an image and must pass both size checks; type 3 is a video,
                    // accepted only for .mp4 paths and checked against the size column alone. All
                    // other rows are dropped.
                    if (mediaTypeColum=="1"&& path!=null && size / 1024 >= num && File(path).length() / 1024 >= num){
                        list.add(Image(id, path, size, dateAddColumn, bucketDisplayName))
                    } else if (mediaTypeColum =="3"&& path!=null && path.endsWith(".mp4")&& size / 1024 >= num) {
                        list.add(Image(id, path, size, dateAddColumn, bucketDisplayName))
                    }
                    // emit suspends until the collector has handled the batch, then the same list
                    // is cleared and refilled, so a collector that keeps a batch must copy it.
                    if (list.size >= BUFFER_SIZE) {
                        this@flow.emit(list)
                        list.clear()
                    }
                }
                // Sends the last partial batch, e.g. 600 matching rows give batches of 256, 256
                // and 88.
                if(list.isNotEmpty()) {
                    this@flow.emit(list)
                    list.clear()
                }
            } finally {
                // Runs in finally so the cursor closes also when the collector cancels or throws.
                cursor.close()
            }
        }
    }

    /**
     * 查询视频文件
     */
    fun loadVideo() {
        // Appends qualifying videos to album without sorting or setting isLoad; asyncLoadAllImage
        // calls it after load and sorts afterwards.
        val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEOS, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc")
        if(cursor == null) {
            return
        }
        val count = cursor.getCount()
        // Looping over the row count after moveToFirst visits each row once; with zero rows the
        // loop body never runs, so no row is read.
        cursor.moveToFirst()
        for(i in 0..<count) {
            val videoPath = cursor.getString(0)
            val videoId = cursor.getInt(1).toLong()
            val size = cursor.getLong(2)
            var dirName = cursor.getString(3)
            val date = cursor.getLong(4)
            val type = cursor.getString(5)
            // Both MIME type and extension must say mp4; videos are checked only against the size
            // column, not the file on disk.
            if(videoPath != null && "video/mp4" == type && videoPath.endsWith(".mp4")&& size / 1024 >= num) {
                album.addImage(Image(videoId, videoPath, size, date, dirName))
            }
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * Builds a paged, sorted query; orderBy "ALPHABET" sorts by title, any other value by date
     * added.
     */
    private fun createCursor(
        contentResolver: ContentResolver,
        collection: Uri,
        projection: Array<String>,
        whereCondition: String,
        selectionArgs: Array<String>,
        orderBy: String,
        orderAscending: Boolean,
        limit: Int = 20,
        offset: Int = 0
    ): Cursor? {
        // From API 26 paging goes through a query-args Bundle; older versions append it to the
        // sort string, e.g. descending with limit 20 and offset 40 gives "date_added DESC LIMIT 20
        // OFFSET 40".
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val queryArgs: Bundle? = createSelectionBundle(whereCondition, selectionArgs, orderBy, orderAscending, limit, offset)
            contentResolver.query(collection, projection, queryArgs, null)
        } else {
            //排序状态升序/降序
            val order = if (orderAscending) "ASC" else "DESC"
            // On this path ALPHABET also sorts by artist after title, which the Bundle path does
            // not.
            val columnOrderBy = if ("ALPHABET" == orderBy) "title, artist $order" else MediaStore.MediaColumns.DATE_ADDED + " " + order
            //分页
            val limitAndOffset = " LIMIT $limit OFFSET $offset"
            contentResolver.query(
                collection,
                projection,
                whereCondition,
                selectionArgs,
                columnOrderBy + limitAndOffset
            )
        }
    }
    /**
     * Packs paging, sort column and direction, and the raw selection with its arguments under the
     * keys ContentResolver reads on API 26 and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun createSelectionBundle(
        whereCondition: String,
        selectionArgs: Array<String>,
        orderBy: String,
        orderAscending: Boolean,
        limit: Int = 20,
        offset: Int = 0
    ): Bundle {
        val bundle = Bundle()

        // Limit & Offset
        bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
        bundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset)

        // Sort function
        if ("ALPHABET" == orderBy) {
            bundle.putStringArray(
                ContentResolver.QUERY_ARG_SORT_COLUMNS,
                arrayOf(MediaStore.MediaColumns.TITLE)
            )
        } else {
            bundle.putStringArray(
                ContentResolver.QUERY_ARG_SORT_COLUMNS,
                arrayOf(MediaStore.MediaColumns.DATE_ADDED)
            )
        }
        bundle.putInt(
            ContentResolver.QUERY_ARG_SORT_DIRECTION,
            if (orderAscending) ContentResolver.QUERY_SORT_DIRECTION_ASCENDING else ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
        )

        // Selection
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereCondition)
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)

        return bundle
    }

    fun findLastImage(lastTime: Long): Image? {
        // lastTime must be in DATE_MODIFIED's unit, seconds since the epoch. Only rows modified
        // strictly after it match, newest first. Unlike load, no size or path checks apply, and
        // the stored date is the added date, not the modified one.
        val cursor = MediaStore.Images.Media.query(context.contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, MediaStore.Images.ImageColumns.DATE_MODIFIED +
                ">"+ lastTime, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc")
        if(cursor == null) {
            return null
        }
        var image: Image? = null
        // On a fresh cursor moveToNext lands on the first, newest row; an empty result leaves
        // image null.
        if(cursor.moveToNext()) {
            val imagePath = cursor.getString(0)
            val imageId = cursor.getLong(1)
            val dirName = cursor.getString(2)
            val size = cursor.getLong(3)
            val date = cursor.getLong(4)
            image = Image(imageId, imagePath, size, date, dirName)
        }
        cursor.close()
        return image
    }
    fun findLastVideo(lastTime: Long): Image?{
        val cursor =
            context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                STORE_VIDEOS, "${MediaStore.Video.VideoColumns.DATE_MODIFIED}> $lastTime", null, 
                MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc"
            )
        if(cursor == null) {
            return null
        }
        var image: Image? = null
        // Rows are scanned until the first .mp4 path, so newer videos in other formats are passed
        // over.
        while(cursor.moveToNext()) {
            val videoPath = cursor.getString(0)
            val videoId = cursor.getLong(1)
            val size = cursor.getLong(2)
            val dirName = cursor.getString(3)
            val date = cursor.getLong(4)
            if(videoPath != null && videoPath.endsWith(".mp4")){
                image = Image(videoId, videoPath, size, date, dirName)
                break
            }
        }
        cursor.close()
        return image
    }
    /**
     * Runs both queries and returns the item with the later time; equal times return the video,
     * and null comes back only when both queries find nothing.
     */
    fun findLastImageOrVideo(lastTime:Long): Image? {
        val lastImage = findLastImage(lastTime)
        val lastVideo = findLastVideo(lastTime)
        if(lastImage!=null) {
            if(lastVideo!=null){
                return  if (lastImage.time > lastVideo.time) lastImage else lastVideo
            }
            return lastImage
        }else if(lastVideo!=null) {
            return  lastVideo
        }

        return null
    }

}
