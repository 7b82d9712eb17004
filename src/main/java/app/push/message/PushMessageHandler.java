/*
 * Passes push messages of type 4103 to the given callback service on a ThreadUtil worker rather
 * than on the calling thread. A null mode, any other type or a null service is dropped without
 * notice.
 */
package app.push.message;

import android.content.Context;

import com.heytap.mcssdk.e.c_2;
import com.heytap.msp.push.callback.IDataMessageCallBackService;
import com.heytap.msp.push.mode.BaseMode;
import com.heytap.msp.push.mode.DataMessage;

import threading.ThreadUtil;

public class PushMessageHandler implements c_2 {

	@Override
	public void a(Context context, BaseMode baseMode, IDataMessageCallBackService iDataMessageCallBackService) {

		if (baseMode == null)
			return;

		// 4103: data message
		if(baseMode.getType()==4103){
			// This cast throws ClassCastException if a type-4103 mode is not a DataMessage.
			DataMessage message = (DataMessage)baseMode;
			if(iDataMessageCallBackService!=null){
				final IDataMessageCallBackService service = iDataMessageCallBackService;
				final Context relContext = context;
				ThreadUtil.execute(new Runnable(){
					@Override
					public void run() {
						service.processMessage(relContext,message);
					}
				});
			}
		}
	}

}
