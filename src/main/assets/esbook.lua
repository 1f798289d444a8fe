-- Site script of the novel site. Every function takes (tmpfile, outfile, arg), fetches the page
-- for arg into outfile and returns the fetch's result: 0 ok, -1 failure. tmpfile is not used.

local function fetch(url, outfile)
	local http = luajava.bindClass("com.calbedor.commonframework.util.ForJniHttpUtility")
	return http:httpGetResultToFile(url, outfile)
end

-- A list page, the sid (arg: the site home page), one chapter, a book's intro and latest
-- chapter: arg is the page's URL.
function pcall_get_list(tmpfile, outfile, arg)
	return fetch(arg, outfile)
end
pcall_get_sid = pcall_get_list
pcall_get_book_android = pcall_get_list
pcall_get_book_intro = pcall_get_list

-- A book's cover: arg is the URL-encoded title.
function pcall_get_BookFrontcover(tmpfile, outfile, arg)
	return fetch("http://wap.baidu.com/xs?action=cover&word=" .. arg, outfile)
end
