package com.wellato.console.tools;

import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.cmdline.CommandParser;
import com.wellato.console.tools.cmdline.LogLevelHelper;

public final class Invoker
{
    private Invoker()
    {
    }

    public static void main(String[] args)
    {
        LogLevelHelper.turnOffLogger();

        int ret = new CommandParser(new ManagementApplication()).parse(args).execute();

        // Exit here (instead of return) to match exit code to the result of execute()
        if (ret != 0)
            System.exit(ret);
    }
}
