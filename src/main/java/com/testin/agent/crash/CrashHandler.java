/*
 * Handles an uncaught exception by building a crash record from device, network, CPU, memory,
 * running-state and log details plus the stack trace, then either posting it to a collector or
 * saving it locally, depending on the configured crash mode. init must run first so that the
 * context and the previous default handler are stored. uncaughtException then blocks, polling the
 * volatile crashHandled flag, until the save or the background upload finishes, and passes the
 * exception on to that previous handler. If the flag is already set when another exception
 * arrives, the process is killed instead.
 */
package com.testin.agent.crash;

import android.content.Context;

import com.testin.agent.base.AgentCore;
import com.testin.agent.common.AgentControl;
import com.testin.agent.common.Logger;
import com.testin.agent.common.ReportClient;
import com.testin.agent.db.CrashRecord;
import com.testin.agent.entry.DeviceInfo;
import com.testin.agent.entry.NetworkInfo2;
import com.testin.agent.utils.AgentSettings;
import com.testin.agent.utils.CrashStorage;
import com.testin.agent.utils.NetUtils;
import com.testin.agent.utils.SystemUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 异常处理
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * 异常存储模式为发送
	 */
	private static final int MODE_SEND = 0;
	
	/**
	 * 异常存储模式为缓存
	 */
	private static final int MODE_CACHE = 1;
	
	private static final String TAG = "CrashHandler";
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 默认的未捕获异常信息处理器
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * 处理完毕标识
	 */
	private volatile boolean crashHandled =false;
	
	/**
	 * 上报客户端，由后台上传线程使用，在构造时创建一次。
	 */
	private ReportClient reporter;
	
	
	/**
	 * 构造方法
	 */
	private CrashHandler()
	{
		if (reporter == null)
		{
			reporter = new ReportClient();
		}
	}
	

	private static CrashHandler instance ;
	
	/**
	 * getInstance
	 * 单例模式
	 * @return CrashHandler
	 */
	public static synchronized CrashHandler getInstance()
	{
		// 方法已同步，因此并发首次调用只会创建一个实例。
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}


	/**
	 * 初始化
	 * @param context
	 */
	public final void init(Context context)
	{
		mContext = context;
		// Captures whichever default handler is in place at this moment. If this object were
		// already the default, the forward at the end of uncaughtException would call back into
		// itself.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}


	/**
	 * 异常捕获
	 * @param thread
	 * @param ex
	 */
	@Override
	public final void uncaughtException(Thread thread, final Throwable ex) 
	{
		SystemUtils.setState(null);
		// 只有第一次崩溃会走收集流程；标志置位后再进来的异常直接结束进程。
		if (!crashHandled)
		{
			AgentControl.stop();
            
			final CrashRecord annal = collectCrashInfo(ex);
			// 模式值 0 表示上传，1 表示只缓存。
			switch (AgentSettings.getCrashMode(mContext)) {
			case MODE_SEND:
				// 无网络时直接存库并立即置位，下面的等待循环会马上退出。
				if (!NetUtils.isNetworkAvailable(mContext))
				{
					crashHandled = true;
					CrashStorage.save(mContext, annal);
				}else{
					// 消息在崩溃线程上序列化好，上传线程只负责发送。
					final String crashMsg = CrashStorage.toMessage(annal);
					// Uploads on a separate thread, since the crashing thread may be the main
					// thread, where Android disallows network calls. The crashing thread waits for
					// it in the loop below.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								SystemUtils.setState(null);
								int timeOut = AgentSettings.getTimeout(mContext);
								HttpResponse response = reporter.send(buildUrl("/cpi/crash"), crashMsg, "submit", timeOut);
								// Only a 200 reply whose JSON field en is 0 counts as delivered.
								// Any other status, any other en value, or an exception during
								// send or parsing leaves the record saved locally.
								if (response.getStatusLine().getStatusCode() == 200) {
									String resultMsg = EntityUtils.toString(response.getEntity(), "UTF-8");
									JSONObject jsonObject = new JSONObject(resultMsg);
									switch (jsonObject.getInt("en")) {
									case 0:
										break;

									default:
										CrashStorage.save(mContext, annal);
										break;
									}
								}else{
                                    CrashStorage.save(mContext, annal);
								}
							} catch (Exception e) {
								CrashStorage.save(mContext, annal);
								Logger.error("Java code Crash info upload failled");
							}finally{
								// 放在 finally 中，保证失败时等待的崩溃线程也能被释放。
								crashHandled = true;
							}
						}
					}).start();
				}
				break;
			case MODE_CACHE:
				// 缓存模式只存库；存库失败只记日志，仍然置位。
				try {
					CrashStorage.save(mContext, annal);
				} catch (Exception e) {
					Logger.error("Java code Crash info cache failled");
				}finally{
					crashHandled = true;
				}
				break;

			default:
				break;
			}
			//等待数据处理完毕再将控制权交出
			while (!crashHandled) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			// 交还给原处理器，让系统继续默认的崩溃处理。
			defaultHandler.uncaughtException(thread, ex);
		}else{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	
	/**
	 *  收集崩溃信息
	 * @param ex 异常对象
	 * @return 异常信息记录对象
	 */
	private  synchronized CrashRecord collectCrashInfo(Throwable ex)
	{
		AgentControl.stop();
		//设备信息
		DeviceInfo deviceInfo = AgentCore.getInstance().getDeviceInfo();
		//网络信息
		NetworkInfo2 networkInfo = AgentCore.getInstance().getNetworkInfo();
		//记录、序列化信息
		CrashRecord annal = new CrashRecord();
		annal.setType("1");
		// 毫秒转为秒，整除截断，例如 12345 毫秒得到 "12"。
		annal.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		annal.setAction("submit");
		
		annal.setVersion("4.0");
		annal.setDeviceInfo(deviceInfo.toJson().toString());
		annal.setCpuInfo(SystemUtils.getCpuInfo().toString());
		annal.setMemoryInfo(SystemUtils.getMemoryInfo().toString());
		annal.setNetworkInfo(networkInfo.toJson().toString());
		
		annal.setPackageInfo(SystemUtils.getSdkVersion(mContext));
		//异常信息
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// 把堆栈打印到内存中的 StringWriter；关闭 PrintWriter 会冲刷缓冲，之后再取字符串。
		ex.printStackTrace(pw);
		pw.close();
		
		annal.setStackTrace(sw.toString());
		annal.setRunningState(SystemUtils.getRunningState());
		annal.setLogInfo(CrashStorage.getLogInfo().toString());
		annal.setStatus(0);
		annal.setUploadFlag(AgentSettings.getUploadFlag(mContext));
		return annal;
	}
	
    /**
     * 生成与 collectCrashInfo 中内联代码相同的 printStackTrace 文本。
     */
    private static String getStackTrace(final Throwable throwable) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }
    
    /**
     * 在资源路径前拼接固定的 HTTP 采集地址（端口 80），例如 "/cpi/crash" 接在主机部分之后。
     */
    private static String buildUrl(final String resource) {
        AgentCore.getInstance();

        final StringBuilder sb = new StringBuilder("http://");
        sb.append("apm-collector.qtestin.com:80");
        sb.append(resource);

        return sb.toString();
    }
}
